/*
 * Builds a single-choice form field shown as a ListView of options backed by
 * ViewRadioButtonAdapter, reordered through randomize when the component is marked random.
 * Choosing an option, by a tap or through updateView with a JSON key, marks it in the adapter. The
 * field then asks the host activity, used as ApplicationFormComunicator, for the dependencies of
 * its key and sends it one list of target keys to show and one to hide. getContent serializes the
 * selected option to JSON, and releaseView clears the selection and hides every dependency target.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.adapters.ViewRadioButtonAdapter;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyRadioButton extends MyView{

    private ListView listViewRadioButton;
    /**
     * Holds the displayed options and the current selection; getContent, updateView and
     * releaseView all go through it.
     */
    private ViewRadioButtonAdapter adapter;
    private boolean required = true;

    public MyRadioButton(final Activity activity, final ViewComponent viewComponent){

        super(activity);

        setId(viewComponent.getId());
        setKey(viewComponent.getKey());
        // Copied from the component and reported as "required" in getContent.
        required = viewComponent.isRequired();

        setType("radio");

        this.viewComponent = viewComponent;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.view_radio_button, null);

        Log.e(getId(),viewComponent.getLabel());

        //Setting the comunnicator
        try {
            // A failed cast is ignored here, but the click handler, updateView and releaseView all
            // call comunicator, so those paths need a host activity that implements
            // ApplicationFormComunicator.
            comunicator = (ApplicationFormComunicator) activity;
        } catch (ClassCastException e) {

        }

        /**Initialize layout class variable**/
        linearLayout = v.findViewById(R.id.linearLayoutRadioButton);

        /**Initialize Label Text View**/
        TextView mainLabel = v.findViewById(R.id.textViewRadioButton);
        TextView subLabel = v.findViewById(R.id.textViewRadioButton2);

        listViewRadioButton = (ListView)v.findViewById(R.id.listViewRadioButton);
        listViewRadioButton.setItemsCanFocus(true);

        mainLabel.setText(viewComponent.getLabel());

        if (viewComponent.getDescription().length()>0){
            subLabel.setVisibility(View.VISIBLE);
            subLabel.setText(viewComponent.getDescription());
        }else {
            subLabel.setVisibility(View.GONE);
        }

        /** Adding Random if it is set true**/
        if(viewComponent.isRandom()){
            viewComponent.setViewComponentOptionsArrayList(
                    randomize(viewComponent.getViewComponentOptionsArrayList()));
        }

        setListAdapter(viewComponent.getViewComponentOptionsArrayList());

    }

    /**
     *  This method sets the adapter to the listview
     */
    private void setListAdapter(ArrayList<ViewComponentOptions> viewComponentOptionsArrayList){

        // The adapter receives the result of hiddenOptions, so click positions index the adapter's
        // items; this is why option keys are read through adapter.getItem.
        adapter = new ViewRadioButtonAdapter(activity.getApplicationContext(), hiddenOptions(viewComponentOptionsArrayList));
        listViewRadioButton.setAdapter(adapter);
        listViewRadioButton.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                adapter.setRadioButton(position);

                //Obtaining the dependencies
                ArrayList<Dependency> dependencies = comunicator.getDependencies(MyRadioButton.this.getKey());

                // Both lists are rebuilt on every click and sent together. A dependency with no
                // answer keys is skipped, so its target is in neither list.
                ArrayList<String> showViewsKeys = new ArrayList<>();
                ArrayList<String> hideViewsKeys = new ArrayList<>();

                if(dependencies.size() > 0){

                    for(int i = 0; i < dependencies.size(); i++){

                        // Conditional 1 hides the target for a matching answer key and shows it
                        // for a non-matching one. Any other value inverts this.
                        // A match on any answer key counts, so with answer keys [a, b] and choice
                        // a the target lands in one list only.
                        if(dependencies.get(i).getFormAnswerKey().size() == 0){
                            continue;
                        }
                        boolean matched = dependencies.get(i).getFormAnswerKey().contains(adapter.getItem(position).getKey());
                        if(dependencies.get(i).getFormConditional() == 1){//Comparison Equal

                            if(!matched){
                                showViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }else{
                                hideViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }

                        }else{//Comparison not equal


                            // Every conditional value other than 1 takes this branch, not only one
                            // specific "not equal" code.
                            if(matched){
                                showViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }else{
                                hideViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }

                        }

                    }

                }

                comunicator.updateChildrenViewNew(showViewsKeys, hideViewsKeys);

            }
        });
        new SharedMethods(activity);
        // Called after setAdapter, so the height is computed with the adapter already in place.
        SharedMethods.setListViewHeightBasedOnChildren(listViewRadioButton);
    }

    /**
     * Obtiene una cadena de texto con informacion en el formato JSON
     * @return cadena de texto con JSON
     */
    @Override
    public String getContent() {

        // A null selection means no choice and adds completed=false. Otherwise value carries the
        // option's key, text, value, epoch and selected fields, and the field id appears both at
        // the top level and inside form_object.
        ViewComponentOptions option = adapter.getRadioButtonSelected();
        JSONObject jsonRadioButton = new JSONObject();

        /**Getting the layout id, visibility, and if it is required**/
        try {
            int id = linearLayout.getId();
            jsonRadioButton.put("layout_id", id);
            Log.e("LayoutId ->", " " + id);
            Log.e("radioButton id ->", " " + getId());
        } catch (Exception ex) {

        }
        // Exceptions in this block are logged through ErrorLog, and the JSON built up to that
        // point is still returned.
        try {
            int visible = this.getView().getVisibility();
            jsonRadioButton.put("viewType", "radiobutton");
            jsonRadioButton.put("visible", visible);
            jsonRadioButton.put("required", required);
            Log.e("text", viewComponent.getLabel());
            Log.e("id", getId());
            Log.e("visibility", visible + "");
            Log.e("required", required + "");
            if(option == null){
                jsonRadioButton.put("completed", false);
            }else{
                JSONObject jsonObjectValue = new JSONObject();
                jsonObjectValue.put("key", option.getKey());
                jsonObjectValue.put("text", option.getText());
                jsonObjectValue.put("value", option.getValue());
                jsonObjectValue.put("epoch", option.getEpoch());
                jsonObjectValue.put("selected", option.getSelected());
                JSONObject jsonObjectFormObject = new JSONObject();
                jsonObjectFormObject.put("id", this.getId());
                jsonObjectFormObject.put("type", "radio");
                jsonRadioButton.put("id", this.getId());
                jsonRadioButton.put("form_object", jsonObjectFormObject);
                jsonRadioButton.put("value", jsonObjectValue);
            }
        } catch (Exception ex) {
            ErrorLog.getInstance().display("JSON radioButon", ex);
        }

        return jsonRadioButton.toString();
    }

    @Override
    public void updateView(Object object) {

        try{

            // Expects a JSON string with a "key" field. The loop leaves position equal to getCount
            // when no option matches: with keys a, b, c, the key "b" stops at 1 and "z" stops at
            // 3, which skips both selection and dependency updates.
            JSONObject jsonObject = new JSONObject((String) object);
            String key = jsonObject.getString("key");

            int position;
            for(position = 0; position < adapter.getCount(); position++){

                if(adapter.getItem(position).getKey().equals(key)){
                    break;
                }

            }

            // Only act when an option with the given key was found
            if(position < adapter.getCount()){

                // Unlike a tap, this sets the item's selected flag directly instead of calling
                // adapter.setRadioButton.
                adapter.getItem(position).setSelected(1);

                //Obtaining the dependencies
                ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());

                ArrayList<String> showViewsKeys = new ArrayList<>();
                ArrayList<String> hideViewsKeys = new ArrayList<>();

                if(dependencies.size() > 0){

                    for(int i = 0; i < dependencies.size(); i++){

                        if(dependencies.get(i).getFormAnswerKey().size() == 0){
                            continue;
                        }
                        boolean matched = dependencies.get(i).getFormAnswerKey().contains(adapter.getItem(position).getKey());
                        if(dependencies.get(i).getFormConditional() == 1){//Comparison Equal

                            if(!matched){
                                showViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }else{
                                hideViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }

                        }else{//Comparison not equal


                            if(matched){
                                showViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }else{
                                hideViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());
                            }

                        }

                    }

                }

                comunicator.updateChildrenViewNew(showViewsKeys, hideViewsKeys);

            }

            // Refreshes the list even when no option matched the key.
            adapter.notifyDataSetChanged();

        }catch(Exception e){

            // A non-String argument, invalid JSON or a missing "key" field ends here with only a
            // log entry.
            Log.e("UPDATE RADIO BUTTON ERROR ->", e.getMessage());

        }
    }

    @Override
    public void releaseView() {
        /**Release all the values that are selected by the user**/
        adapter.release();

        // Every dependency target is hidden regardless of its conditional or answer keys, and
        // nothing is shown, so dependent fields end up hidden after the selection is cleared.
        ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());

        ArrayList<String> hideViewsKeys = new ArrayList<>();

        for(int i = 0; i < dependencies.size(); i++){

            hideViewsKeys.add(dependencies.get(i).getFormObjectTargetKey());

        }

        comunicator.updateChildrenViewNew(new ArrayList<String>(), hideViewsKeys);
    }
}
