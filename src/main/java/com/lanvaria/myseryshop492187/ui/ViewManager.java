package com.lanvaria.myseryshop492187.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.ImageResultContainer;
import com.lanvaria.myseryshop492187.models.dynamicsView.MyView;
import com.lanvaria.myseryshop492187.models.dynamicsView.MyViewFactory;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponent;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewStatus;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds one page of the dynamic form: one MyView per component, stacked in a vertical layout.
 * Components of an unknown type are left out.
 */
public class ViewManager {

    private LinearLayout linearLayout;
    private ArrayList<MyView> myViews = new ArrayList<>();

    public ViewManager(Activity activity, ArrayList<ViewComponent> viewComponents) {
        // The factory keeps the activity in a static field for getView.
        new MyViewFactory(activity);
        linearLayout = new LinearLayout(activity);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        for (int i = 0; i < viewComponents.size(); i++) {
            MyView myView = MyViewFactory.getView(viewComponents.get(i));
            if (myView != null) {
                // The answers store this id as layout_id and focusedScroll looks it up, so it must
                // be unique on the page and the same each time the page is rebuilt.
                myView.linearLayout.setId(i + 1);
                linearLayout.addView(myView.getView());
                myViews.add(myView);
            }
        }
    }

    public View getView() {
        return linearLayout;
    }

    public ArrayList<MyView> getAllViews() {
        return myViews;
    }

    /**
     * The page's answers as a JSON array of the fields' objects. Html and Image fields hold no
     * answer (their content is not a JSON object), so they are left out.
     */
    public String getContent() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < myViews.size(); i++) {
            String type = myViews.get(i).getType();
            if (type.equals("Html") || type.equals("Image")) {
                continue;
            }
            try {
                jsonArray.put(new JSONObject(myViews.get(i).getContent()));
            } catch (Exception e) {
                ErrorLog.getInstance().display("ViewManager getContent", e);
            }
        }
        return jsonArray.toString();
    }

    /**
     * Puts saved answers (a string from getContent) back into the fields with the same id, in the
     * type each field's updateView casts to. Every answered field carries its id in form_object
     * (photo and scanner fields only there). Unanswered fields were saved without one and stay
     * empty.
     */
    public void updateViews(String content) {
        if (content.length() == 0) {
            return;
        }
        try {
            JSONArray jsonArray = new JSONArray(content);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                if (jsonObject.isNull("form_object") || jsonObject.isNull("value")) {
                    continue;
                }
                for (int j = 0; j < myViews.size(); j++) {
                    MyView myView = myViews.get(j);
                    if (jsonObject.getJSONObject("form_object").getString("id").equals(myView.getId())) {
                        myView.updateView(getSavedValue(myView.getType(), jsonObject));
                    }
                }
            }
        } catch (Exception e) {
            ErrorLog.getInstance().display("ViewManager updateViews", e);
        }
    }

    /**
     * Photo and scanner fields take an ImageResultContainer, the other fields the value's text
     * (plain text, or the JSON of a choice or a list of choices).
     */
    private Object getSavedValue(String type, JSONObject jsonObject) throws Exception {
        if (type.equals("imageInput")) {
            JSONObject value = jsonObject.getJSONObject("value");
            ImageResultContainer imageResultContainer = new ImageResultContainer();
            imageResultContainer.setStringUrl(value.getString("string_url"));
            imageResultContainer.setNoReziseImagePath(value.optString("no_rezise_string_url", ""));
            imageResultContainer.setValidResponse(value.getBoolean("valid_response"));
            return imageResultContainer;
        } else if (type.equals("cameraScanner")) {
            ImageResultContainer imageResultContainer = new ImageResultContainer();
            imageResultContainer.setStringUrl(jsonObject.getString("value"));
            imageResultContainer.setValidResponse(true);
            return imageResultContainer;
        }
        return jsonObject.getString("value");
    }

    /**
     * Shows the fields with these keys and records their status, so a rebuilt page keeps them.
     */
    public void updateDependentView(ArrayList<String> keys) {
        setViewsStatus(keys, View.VISIBLE);
    }

    /**
     * Hides the fields with these keys (which clears their answers) and records their status.
     */
    public void goneDependency(ArrayList<String> keys) {
        setViewsStatus(keys, View.GONE);
    }

    private void setViewsStatus(ArrayList<String> keys, int visibility) {
        for (int i = 0; i < keys.size(); i++) {
            Rocketpin.getInstance().setViewStatus(new ViewStatus(keys.get(i), visibility));
            for (int j = 0; j < myViews.size(); j++) {
                if (keys.get(i).equals(myViews.get(j).getKey())) {
                    // MyView.getView applies the recorded status.
                    myViews.get(j).getView();
                }
            }
        }
    }
}
