/*
 * Renders a free-text, multi-line answer field made of a label and optional description from the
 * inflated layout, plus an EditText created in code and placed inside that layout. The hint comes
 * from the component's placeholder, and the keyboard type comes from its validation list.
 * getContent reports the typed text together with visibility and required flags as JSON,
 * updateView writes text into the field, and releaseView empties the field and tells the hosting
 * activity to hide every field that depends on this one.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.errors.ErrorLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class MyEditTextMultiLine extends MyView {
    private EditText editTextMultiLine;
    /**
     * This value is overwritten from the question in the constructor and reported as "required" by
     * getContent.
     */
    private boolean required = true;

    public MyEditTextMultiLine(Activity context, ViewComponent question) {
        super(context);
        this.setKey(question.getKey());
        this.setId(question.getId());
        this.required = question.isRequired();
        this.setType("textArea");
        this.viewComponent = question;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_edit_text_multi_line, null);
        try {
            // If the activity does not implement the interface, the exception is swallowed and
            // comunicator keeps whatever value MyView gave it; releaseView depends on it.
            comunicator = (ApplicationFormComunicator) context;
        } catch (ClassCastException e) {}
        // The inherited linearLayout becomes a new wrapper that holds the inflated view, and
        // getContent reports this wrapper's id as layout_id.
        linearLayout = new LinearLayout(context);
        linearLayout.addView(view);
        TextView textView = (TextView) view.findViewById(R.id.textViewEditTextMultiLine);
        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescriptionEditTextMultiLine);
        textView.setText(question.getLabel());
        editTextMultiLine = new EditText(context);
        // This local variable shadows the inherited linearLayout for the rest of the constructor,
        // so the EditText goes into the inflated content area and not into the wrapper.
        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutContent);
        linearLayout.addView(editTextMultiLine);
        editTextMultiLine.setTextSize(16);
        editTextMultiLine.setSelected(false);
        // MATCH_PARENT in both directions makes the field fill the content area's height instead
        // of wrapping its text.
        editTextMultiLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        editTextMultiLine.setBackground(context.getResources().getDrawable(R.drawable.background_edit_text));
        editTextMultiLine.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
        // Text starts at the leading edge instead of the centre.
        editTextMultiLine.setGravity(Gravity.START);
        editTextMultiLine.setHint(question.getPlaceholder());
        ArrayList<String> validations = question.getValidation();
        // Each setInputType call replaces the previous one, so the last recognised entry wins:
        // ["email","number"] ends up numeric. Other strings are ignored, and with none the default
        // input type stays.
        for (int i = 0; i < validations.size(); i++) {
            String item = validations.get(i);
            switch (item) {
                case "email":
                    editTextMultiLine.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    break;
                case "number":
                    editTextMultiLine.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
            }
        }
        if (question.getDescription().length() > 0) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(question.getDescription());
        }
        else {
            textViewDescription.setVisibility(View.GONE);
        }
    }

    @Override
    public String getContent() {
        JSONObject main = new JSONObject();
        try {
            int layoutId = linearLayout.getId();
            main.put("layout_id", layoutId);
        }
        catch (Exception e) {}
        try {
            main.put("id", this.getId());
            main.put("value",editTextMultiLine.getText().toString());
            // This is the raw View visibility constant, for example 0 for VISIBLE or 8 for GONE.
            main.put("visible", this.getView().getVisibility());
            main.put("required", required);
            main.put("viewType", "edittextmulti");
            JSONObject formObject = new JSONObject();
            formObject.put("id", getId());
            formObject.put("type", "textArea");
            main.put("form_object",formObject);
        }
        catch (Exception e) {
            // The error is reported through ErrorLog, and fields put before the failure remain in
            // the returned string.
            ErrorLog.getInstance().display("JSON EditText", e);
        }

        return main.toString();
    }

    @Override
    public void updateView(Object value) {
        try {
            // Only a String is accepted; any other type fails the cast and the field keeps its old
            // text.
            editTextMultiLine.setText((String) value);
        }
        catch (Exception e) { }
    }

    @Override
    public void releaseView() {
        // The text is emptied, then every dependent target key is sent to hide with nothing to
        // show.
        editTextMultiLine.setText("");
        ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
        ArrayList<String> hide = new ArrayList<>();
        for (int i = 0; i < dependencies.size(); i++) {
            hide.add(dependencies.get(i).getFormObjectTargetKey());
        }
        comunicator.updateChildrenViewNew(new ArrayList<String>(), hide);
    }
}
