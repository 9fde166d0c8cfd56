/*
 * Renders one checkbox question of a dynamic form: it inflates the checkbox layout and fills a
 * ListView with the question's options through ViewCheckBoxAdapter. Every selection change becomes
 * lists of dependent field keys to show or hide, which go to the hosting activity through
 * comunicator.updateChildrenViewNew. The adapter holds the selection state that the click handler,
 * updateView, getContent and releaseView all read. setListAdapter runs in the constructor and must
 * finish before any of those, because each of them dereferences adapter. getContent turns the
 * selected options into JSON, updateView restores a selection from a JSON array, and releaseView
 * clears the selection and hides all dependent fields.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.adapters.ViewCheckBoxAdapter;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCheckBox extends MyView {
    private ListView listViewCheckBox;
    /**
     * Owns the option rows and their checked state. It is created in setListAdapter, so it is set
     * only once the constructor has finished.
     */
    private ViewCheckBoxAdapter adapter;
    /**
     * The initial true is always overwritten from the component in the constructor, and the value
     * is echoed as "required" by getContent.
     */
    private boolean required = true;



    public MyCheckBox(final Activity activity, ViewComponent viewComponent) {
        super(activity);
        setId(viewComponent.getId());
        setKey(viewComponent.getKey());
        this.required = viewComponent.isRequired();
        setType("checkbox");
        this.viewComponent = viewComponent;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_check_box, null);
        try {
            // If the activity does not implement ApplicationFormComunicator, the cast exception is
            // swallowed and comunicator keeps whatever value MyView gave it. The click handler,
            // updateView and releaseView all call through that field.
            comunicator = (ApplicationFormComunicator) activity;
        } catch (ClassCastException e) {}
        // This is the inherited linearLayout field, and getContent reports its id as layout_id.
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutCheckBox);
        //TextView
        TextView textView = (TextView) view.findViewById(R.id.textViewCheckBox);
        listViewCheckBox = (ListView) view.findViewById(R.id.listViewCheckBox);
        textView.setText(viewComponent.getLabel());
        Log.e(getId(), viewComponent.getLabel());
        TextView textViewDescription = (TextView) view.findViewById(R.id.editTextDescription);
        // An empty description hides the row with GONE, so it takes no space in the layout.
        if (viewComponent.getDescription().length()>0) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(viewComponent.getDescription());
        }
        else {
            textViewDescription.setVisibility(View.GONE);
        }
        //RANDOMIZE
        if (viewComponent.isRandom()) {
            // The shuffled list is written back into viewComponent, so the adapter and any later
            // reader of the component see the same order.
            viewComponent.setViewComponentOptionsArrayList(randomize(viewComponent.getViewComponentOptionsArrayList()));
        }
        //Adding ListView Adapter
        setListAdapter(viewComponent.getViewComponentOptionsArrayList());
    }

    private void setListAdapter(ArrayList<ViewComponentOptions> optionsArray) {
        // Options pass through hiddenOptions before they reach the adapter, so the list shows only
        // what that filter returns.
        adapter = new ViewCheckBoxAdapter(activity.getApplicationContext(), hiddenOptions(optionsArray));
        listViewCheckBox.setAdapter(adapter);
        listViewCheckBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int index, long id) {
                // The toggle happens first, so getCheckeds below already includes this click.
                adapter.updateCheckBox(index);
                ArrayList<String> show = new ArrayList<>();
                ArrayList<String> hide = new ArrayList<>();
                // Each Dependency carries a target field key, a list of answer keys and a
                // conditional mode, and the loops below turn them into the show and hide key
                // lists.
                ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
                ArrayList<String> checkeds = adapter.getCheckeds(getKey());

                if (dependencies.size() > 0) {
                    for (int i = 0; i < dependencies.size(); i++) {
                        // In mode 1, for each answer key the target is shown as soon as any
                        // checked key differs from that answer key, and hidden otherwise. With
                        // answer keys [a]: checked [a] gives hide, checked [a,b] gives show
                        // because b differs, and nothing checked gives hide.
                        if (dependencies.get(i).getFormConditional() == 1) {
                            for (int k = 0; k < dependencies.get(i).getFormAnswerKey().size(); k++) {
                                boolean islocked = false;
                                for (int j = 0; j < checkeds.size(); j++) {
                                    if (!checkeds.get(j).equals(dependencies.get(i).getFormAnswerKey().get(k))) {
                                        islocked = true;
                                        show.add(dependencies.get(i).getFormObjectTargetKey());
                                        break;
                                    }
                                }
                                if (!islocked) {
                                    hide.add(dependencies.get(i).getFormObjectTargetKey());
                                }
                            }
                        }
                        else {
                            // In any other mode, for each answer key the target is shown if that
                            // key is among the checked ones, and hidden otherwise. With answer
                            // keys [a,b] and checked [a], the target goes into show for a and into
                            // hide for b.
                            for (int k = 0; k < dependencies.get(i).getFormAnswerKey().size(); k++) {
                                boolean islocked = false;
                                for (int j = 0; j < checkeds.size(); j++) {
                                    if (checkeds.get(j).equals(dependencies.get(i).getFormAnswerKey().get(k))) {
                                        islocked = true;
                                        show.add(dependencies.get(i).getFormObjectTargetKey());
                                        break;
                                    }
                                }
                                if (!islocked) {
                                    hide.add(dependencies.get(i).getFormObjectTargetKey());
                                }
                            }
                        }

                    }
                }
                // Both lists go to the activity even when empty, and a target key may appear in
                // both lists or more than once.
                comunicator.updateChildrenViewNew(show, hide);
            }
        });
        // This runs after setAdapter, so the helper works on the list that already has its rows.
        SharedMethods sharedMethods = new SharedMethods(activity);
        sharedMethods.setListViewHeightBasedOnChildren(listViewCheckBox);
    }


    @Override
    public String getContent() {
        // The layout_id step has its own try block, so a failure there does not stop the rest of
        // the object from being built.
        JSONObject jsonObject = new JSONObject();
        ArrayList<ViewComponentOptions> items = adapter.getSelectedCheckBox();
        try {
            int layoutId = linearLayout.getId();
            jsonObject.put("layout_id", layoutId);
            Log.e("LayoutId ->", " " + layoutId);
            Log.e("checkbox id ->", " " + getId());
        }
        catch (Exception e) {}
        try {
            // This is the raw View visibility constant, for example 0 for VISIBLE or 8 for GONE.
            int visible = this.getView().getVisibility();
            Log.e("visible ", " " + visible);
            jsonObject.put("viewType", "checkbox");
            jsonObject.put("visible", visible);
            jsonObject.put("required", required);
            // With no selection, only layout_id, viewType, visible, required and completed=false
            // are written. id, value and form_object appear only when at least one option is
            // selected.
            if (items.size() == 0) {
                jsonObject.put("completed", false);
            }
            else {
                // Each selected option becomes an object with key, text, value and selected, in
                // adapter order.
                JSONArray jsonArray =  new JSONArray();
                for (int i = 0; i < items.size(); i++) {
                    JSONObject jsonObjectAux = new JSONObject();
                    jsonObjectAux.put("key", items.get(i).getKey());
                    jsonObjectAux.put("text",items.get(i).getText());
                    jsonObjectAux.put("value",items.get(i).getValue());
                    jsonObjectAux.put("selected",items.get(i).getSelected());
                    jsonArray.put(jsonObjectAux);
                }
                JSONObject formObject = new JSONObject();
                formObject.put("id", getId());
                formObject.put("type", "checkbox");
                jsonObject.put("form_object",formObject);
                jsonObject.put("id", getId());
                jsonObject.put("value",jsonArray);
            }
        }
        catch (Exception e) {}
        // Exceptions above are swallowed, so on a JSON error the fields written before it are
        // still returned.
        return jsonObject.toString();
    }


    @Override
    public void updateView(Object value) {
        try {
            // value must be a String holding a JSON array of objects with a "key" field, such as
            // [{"key":"opt2"}]. Anything else throws, the exception is swallowed, and
            // notifyDataSetChanged is skipped.
            JSONArray jsonArray = new JSONArray((String)value);
            if (jsonArray.length() > 0) {
                // The view is forced visible only for a non-empty array; an empty array leaves
                // visibility unchanged.
                linearLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String key = jsonObject.getString("key");
                for (int j = 0; j < adapter.getCount(); j++) {
                    ViewComponentOptions option = adapter.getItem(j);
                    if (option.getKey().equals(key)) {
                        // This code only adds selections and never removes them, so options that
                        // are already checked stay checked.
                        adapter.getItem(j).setSelected(1);
                        ArrayList<String> show = new ArrayList<>();
                        ArrayList<String> hide = new ArrayList<>();
                        // Dependencies are recomputed after each matched option using the same
                        // rules as the click handler, so the activity gets one show/hide update
                        // per restored key.
                        ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
                        ArrayList<String> checkeds = adapter.getCheckeds(getKey());

                        if (dependencies.size() > 0) {
                            for (int dependencyPos = 0; dependencyPos < dependencies.size(); dependencyPos++) {
                                if (dependencies.get(dependencyPos).getFormConditional() == 1) {
                                    for (int k = 0; k < dependencies.get(dependencyPos).getFormAnswerKey().size(); k++) {
                                        boolean islocked = false;
                                        for (int x = 0; x < checkeds.size(); x++) {
                                            if (!checkeds.get(x).equals(dependencies.get(dependencyPos).getFormAnswerKey().get(k))) {
                                                islocked = true;
                                                show.add(dependencies.get(dependencyPos).getFormObjectTargetKey());
                                                break;
                                            }
                                        }
                                        if (!islocked) {
                                            hide.add(dependencies.get(dependencyPos).getFormObjectTargetKey());
                                        }
                                    }
                                }
                                else {
                                    for (int k = 0; k < dependencies.get(dependencyPos).getFormAnswerKey().size(); k++) {
                                        boolean islocked = false;
                                        for (int x = 0; x < checkeds.size(); x++) {
                                            if (checkeds.get(x).equals(dependencies.get(dependencyPos).getFormAnswerKey().get(k))) {
                                                islocked = true;
                                                show.add(dependencies.get(dependencyPos).getFormObjectTargetKey());
                                                break;
                                            }
                                        }
                                        if (!islocked) {
                                            hide.add(dependencies.get(dependencyPos).getFormObjectTargetKey());
                                        }
                                    }
                                }

                            }
                        }
                        comunicator.updateChildrenViewNew(show, hide);
                    }
                }
            }
            // The rows are refreshed once, after all selections have been applied.
            adapter.notifyDataSetChanged();
        }
        catch (Exception e) {

        }
    }

    @Override
    public void releaseView() {
        // The adapter's state is cleared first. Then every dependent target is hidden with an
        // empty show list, whatever its answer keys.
        adapter.release();
        ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
        ArrayList<String> hide = new ArrayList<>();
        for (int i = 0; i < dependencies.size(); i++) {
            hide.add(dependencies.get(i).getFormObjectTargetKey());
        }
        comunicator.updateChildrenViewNew(new ArrayList<String>(), hide);
    }

}
