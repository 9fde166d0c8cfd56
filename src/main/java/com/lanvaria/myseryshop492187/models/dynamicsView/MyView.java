/*
 * Base class for the dynamic form views. It holds the fields each subclass fills (layout root,
 * activity, component, comunicator, id, key and type) and declares getContent, updateView and
 * releaseView. getView sets the visibility on each call: first from the shared view status list,
 * otherwise from the component's display flag, and it can call the subclass's releaseView. It also
 * has helpers that filter out hidden options and shuffle options.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import java.util.ArrayList;
import java.util.Collections;

public abstract class MyView {
    public LinearLayout linearLayout = null;
    public String type;
    public Activity activity;
    public ViewComponent viewComponent;
    public ApplicationFormComunicator comunicator;
    public boolean inRequest = false;
    private String id;
    private String key;

    public MyView() {
        inRequest = false;
        type = "";
        key = "";
    }

    /**
     * Leaves type, key and id null until the subclass sets them; MySelectView sets all three right
     * after this call.
     */
    public MyView(Activity activity) {
        this.activity = activity;
    }

    public abstract String getContent();

    public abstract void updateView(Object targetObject);

    public abstract void releaseView();


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isInRequest() {
        return inRequest;
    }

    public void setInRequest(boolean inRequest) {
        this.inRequest = inRequest;
    }

    /**
     * Uses the first ViewStatus whose key equals this view's key. VISIBLE shows the root; any
     * other value hides it and calls releaseView, so each call on a hidden view releases it again.
     * With no matching status, the component's display flag decides. linearLayout and
     * viewComponent must be set, and status keys must be non-null.
     */
    public View getView() {
        boolean encontrado = false;

        ArrayList<ViewStatus> viewStatuses = Rocketpin.getInstance().getViewStatus();
        for (int i = 0; i < viewStatuses.size(); ++i) {
            if (viewStatuses.get(i).getKey().equals(getKey())) {
                encontrado = true;
                if (viewStatuses.get(i).getVisivility()==View.VISIBLE){
                    linearLayout.setVisibility(View.VISIBLE);
                }else{
                    linearLayout.setVisibility(View.GONE);
                    releaseView();
                }
                break;
            }
        }

        if (!encontrado) {
           if (viewComponent.isDisplay()){
                linearLayout.setVisibility(View.VISIBLE);
            }else{
                linearLayout.setVisibility(View.GONE);
            }
        }

        return linearLayout;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ViewComponent getViewComponent() {
        return viewComponent;
    }

    public void setViewComponent(ViewComponent viewComponent) {
        this.viewComponent = viewComponent;
    }

    /**
     * Returns a new list of the options whose hidden flag is false, in their original order; the
     * argument is not changed.
     */
    public ArrayList<ViewComponentOptions> hiddenOptions(ArrayList<ViewComponentOptions> viewComponentOptionsArrayList) {
        ArrayList<ViewComponentOptions> viewComponentOptionsVisibles = new ArrayList<>();

        for (int i = 0; i < viewComponentOptionsArrayList.size(); i++) {

            if (!viewComponentOptionsArrayList.get(i).isHidden()) {
                viewComponentOptionsVisibles.add(viewComponentOptionsArrayList.get(i));
            }

        }
        return viewComponentOptionsVisibles;
    }


    /**
     * Options with randomize false keep their index, and the rest are shuffled into the gaps.
     * Example: [A fixed, B, C, D fixed] gives positions [0, 3] and, say, shuffled [C, B];
     * inserting A at 0 and then D at 3 gives [A, C, B, D]. Inserting in ascending order keeps each
     * index valid when it is used.
     */
    public ArrayList<ViewComponentOptions> randomize(ArrayList<ViewComponentOptions> viewComponentOptionsArrayList) {

        ArrayList<ViewComponentOptions> viewComponentNotRandom = new ArrayList<>();
        ArrayList<Integer> position = new ArrayList<>();
        for (int i = 0; i < viewComponentOptionsArrayList.size(); i++) {
            if (!viewComponentOptionsArrayList.get(i).isRandomize()) {
                position.add(i);
            } else {
                viewComponentNotRandom.add(viewComponentOptionsArrayList.get(i));
            }
        }
        Collections.shuffle(viewComponentNotRandom);

        // options that must not be shuffled are put back at their original positions
        if (position.size() > 0) {
            for (int i = 0; i < position.size(); i++) {
                viewComponentNotRandom.add(position.get(i), viewComponentOptionsArrayList.get(position.get(i)));
            }
        }

        return viewComponentNotRandom;
    }
}
