/*
 * Shows one single-choice form question whose answer is picked from a dialog, and keeps dependent
 * questions in step with that answer. The constructor fills the label, description and prompt, may
 * shuffle the options once, and makes the row open selectDialog. Each answer, whether picked in
 * the dialog or restored by updateView, is stored in viewComponentOptions and turned into lists of
 * target keys to enable and disable, which are sent to comunicator. releaseView clears the answer
 * and disables every target, and getContent serialises whatever answer is current.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.fragments.dialogs.SelectDialogFragment;

import java.util.ArrayList;

import org.json.JSONObject;

public class MySelectView extends MyView {
    private TextView textViewSelected;
    /**
     * The current answer; null, or an option whose key is null, means nothing is chosen, and
     * getContent then reports completed false.
     */
    private ViewComponentOptions viewComponentOptions = null;
    private boolean required = true;

    public MySelectView(final Activity context, final ViewComponent viewComponent) {
        super(context);
        setId(viewComponent.getId());
        setKey(viewComponent.getKey());
        // The same type string that MyViewFactory matches to build this class.
        setType("select");
        this.required = viewComponent.isRequired();
        this.viewComponent = viewComponent;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.view_select, null);

        try {
            // The cast throws ClassCastException when the activity does not implement
            // ApplicationFormComunicator; the exception is swallowed and comunicator stays unset,
            // while the select, restore and release paths all call it.
            comunicator = (ApplicationFormComunicator) context;
        } catch (ClassCastException e) {

        }

        this.linearLayout = view.findViewById(R.id.linearLayoutSelect);

        TextView textViewQuestion = view.findViewById(R.id.textViewSelect);
        textViewSelected = view.findViewById(R.id.textViewSelected);

        textViewQuestion.setText(viewComponent.getLabel());

        TextView textViewDescription = view.findViewById(R.id.editTextDescription);
        // getDescription must not return null; an empty description hides the field instead of
        // leaving a blank line.
        if (viewComponent.getDescription().length() > 0) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(viewComponent.getDescription());
        } else {
            textViewDescription.setVisibility(View.GONE);
        }

        // The literal value "placeholder" counts as no custom prompt, so a fixed default prompt is
        // shown instead.
        if (viewComponent.getPlaceholder().equals("placeholder")) {
            textViewSelected.setText("Selecciona una opción");
        } else {
            textViewSelected.setText(viewComponent.getPlaceholder());
        }
        // The shuffle runs once per construction and the new order is written back into the
        // component. Each opening of the dialog reads the list from the component, so every
        // opening shows the same order; options whose randomize flag is false keep their
        // positions.
        if (viewComponent.isRandom()) {
            ArrayList<ViewComponentOptions> viewComponentOptionsArrayList = viewComponent.getViewComponentOptionsArrayList();
            viewComponentOptionsArrayList = randomize(viewComponentOptionsArrayList);
            viewComponent.setViewComponentOptionsArrayList(viewComponentOptionsArrayList);
        }


        LinearLayout linearLayout = view.findViewById(R.id.linearLayoutSelected);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                selectDialog(viewComponent);
            }
        });
    }

    /**
     * activity must be a FragmentActivity, or the cast that gets the support fragment manager
     * throws. hiddenOptions removes options flagged hidden before the dialog gets the list, so
     * those options can never be picked here; the dialog title is empty.
     */
    private void selectDialog(final ViewComponent viewComponent) {
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        SelectDialogFragment selectDialogFragment = new SelectDialogFragment();
        selectDialogFragment.initComponent("", hiddenOptions(viewComponent.getViewComponentOptionsArrayList()), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                viewComponentOptions = (ViewComponentOptions) object;
                textViewSelected.setText(viewComponentOptions.getText());
                ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
                ArrayList<String> enableViewsStringArrayList = new ArrayList<>();
                ArrayList<String> disableViewsStringArrayList = new ArrayList<>();
                // With form conditional 1, a target is disabled when the chosen key matches an
                // answer key; with any other value it is enabled on a match. A match on any answer
                // key counts, and each target goes into one list only. Example: answer keys [a, b],
                // conditional 0, choice a: the target is enabled.
                if (dependencies.size() > 0) {
                    for (int i = 0; i < dependencies.size(); i++) {
                        // A dependency without answer keys is skipped, so its target goes into
                        // neither list and keeps whatever state it had.
                        if (dependencies.get(i).getFormAnswerKey().size() == 0) {
                            continue;
                        }
                        boolean matched = dependencies.get(i).getFormAnswerKey().contains(viewComponentOptions.getKey());
                        if (dependencies.get(i).getFormConditional() == 1) {//disables the dependent id when its answer is selected
                            if (!matched) {
                                enableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());

                            } else {
                                //desable current key

                                disableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());

                            }
                        } else {//enables the dependent id
                            if (matched) {
                                enableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
                            } else {
                                disableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
                            }
                        }
                    }
                }

                comunicator.updateChildrenViewNew(enableViewsStringArrayList, disableViewsStringArrayList);

            }
        });
        selectDialogFragment.show(fm, "selectdialog");
    }

    /**
     * Returns the keys of the options whose key differs from the given key, in list order; each
     * option key must be non-null because equals is called on it. Example: keys [a, b, c] with key
     * b give [a, c].
     */
    private ArrayList<String> getGoneViewKeys(ArrayList<ViewComponentOptions> viewComponentOptionsArrayList, String key) {
        ArrayList<String> data = new ArrayList<>();
        for (int i = 0; i < viewComponentOptionsArrayList.size(); i++) {
            if (!viewComponentOptionsArrayList.get(i).getKey().equals(key)) {
                data.add(viewComponentOptionsArrayList.get(i).getKey());
            }
        }
        return data;
    }


    /**
     * getView runs before the answer is checked. If the view status hides this view, getView calls
     * releaseView, which replaces the answer with an option that has no key, so a hidden select
     * always reports completed false. With an answer, the JSON gets id, form_object and a value
     * object holding key, text and value.
     */
    @Override
    public String getContent() {

        JSONObject jsonObjectvc = new JSONObject();

        /*Insert layout key*/

        try {
            // Kept in its own try so that a failure here still lets the remaining fields be
            // written.
            jsonObjectvc.put("layout_id", linearLayout.getId());

        } catch (Exception e) {

        }
        try {
            jsonObjectvc.put("visible", getView().getVisibility());
            jsonObjectvc.put("required", required);

            jsonObjectvc.put("viewType", "Select");
            if (viewComponentOptions != null && viewComponentOptions.getKey() != null) {

                JSONObject jsonObjectvco = new JSONObject();
                jsonObjectvco.put("key", viewComponentOptions.getKey());
                jsonObjectvco.put("text", viewComponentOptions.getText());
                jsonObjectvco.put("value", viewComponentOptions.getValue());


                JSONObject jsonObjectform_object = new JSONObject();
                jsonObjectform_object.put("id", getId());
                jsonObjectform_object.put("type", "select");

                jsonObjectvc.put("id", getId());
                jsonObjectvc.put("form_object", jsonObjectform_object);

                jsonObjectvc.put("value", jsonObjectvco);


            } else {
                jsonObjectvc.put("completed", false);
            }
        } catch (Exception e) {

            // A JSON error is logged, and the fields written so far are still returned.
            ErrorLog.getInstance().display("JSON MySelectView", e);

        }
        return jsonObjectvc.toString();

    }

    /**
     * Expects a JSON string with text, an int value and key, and applies the same dependency rules
     * as a choice made in the dialog. The old answer is replaced before parsing. If a field is
     * missing or malformed, the answer keeps a null key and reads as unanswered, the exception is
     * swallowed, and dependents are not updated.
     */
    @Override
    public void updateView(Object targetObject) {
        viewComponentOptions = new ViewComponentOptions();
        try {
            JSONObject jsonObject = new JSONObject((String) targetObject);
            viewComponentOptions.setText(jsonObject.getString("text"));
            textViewSelected.setText(viewComponentOptions.getText());
            viewComponentOptions.setValue(jsonObject.getInt("value"));

            viewComponentOptions.setKey(jsonObject.getString("key"));


            ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
            ArrayList<String> enableViewsStringArrayList = new ArrayList<>();
            ArrayList<String> disableViewsStringArrayList = new ArrayList<>();
            if (dependencies.size() > 0) {
                for (int i = 0; i < dependencies.size(); i++) {
                    if (dependencies.get(i).getFormAnswerKey().size() == 0) {
                        continue;
                    }
                    boolean matched = dependencies.get(i).getFormAnswerKey().contains(viewComponentOptions.getKey());
                    if (dependencies.get(i).getFormConditional() == 1) {//disables the dependent id when its answer is selected
                        if (!matched) {
                            enableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
                        } else {
                            //desable current key
                            disableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
                        }
                    } else {//enables the dependent id
                        if (matched) {
                            enableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
                        } else {
                            disableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
                        }
                    }
                }
            }

            comunicator.updateChildrenViewNew(enableViewsStringArrayList, disableViewsStringArrayList);

        } catch (Exception e) {

        }

    }

    /**
     * Puts a fresh option with a null key in place of the answer, which getContent reads as
     * unanswered. It disables the target of every dependency, including those without answer keys
     * that the selection paths skip.
     */
    @Override
    public void releaseView() {
        viewComponentOptions =null;
        viewComponentOptions = new ViewComponentOptions();
        ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
        ArrayList<String> enableViewsStringArrayList = new ArrayList<>();
        ArrayList<String> disableViewsStringArrayList = new ArrayList<>();
        for (int i = 0; i < dependencies.size(); i++) {
            disableViewsStringArrayList.add(dependencies.get(i).getFormObjectTargetKey());
        }


        comunicator.updateChildrenViewNew(enableViewsStringArrayList, disableViewsStringArrayList);
    }


}
