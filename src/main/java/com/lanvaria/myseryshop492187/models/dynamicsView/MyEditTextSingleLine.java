/*
 * Renders a single-line text answer field made of a label, an optional description, and an
 * EditText built in code and added to the layout's container. The field's hint comes from the
 * question's placeholder and its keyboard type from the validation list, and pressing Enter drops
 * focus from it. getContent reports the typed text with visibility and required flags as JSON,
 * updateView writes text into the field, and releaseView empties it and asks the hosting activity
 * to hide every field that depends on this one.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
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

public class MyEditTextSingleLine extends MyView {
    private EditText editText;
    /**
     * This value is overwritten from the question in the constructor and echoed as "required" by
     * getContent.
     */
    private boolean required = true;



    public MyEditTextSingleLine(final Activity context, ViewComponent question) {
        super(context);
        this.viewComponent = question;
        this.setKey(question.getKey());
        this.setId(question.getId());
        this.required = question.isRequired();
        this.setType("textInput");
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_edit_text_single_line, null);
        Log.e(getId(), question.getLabel());
        try {
            // If the activity does not implement the interface, the exception is swallowed and
            // comunicator keeps whatever value MyView gave it; releaseView calls through it.
            comunicator = (ApplicationFormComunicator) context;
        } catch (ClassCastException e) {}
        // Unlike the multi-line view, linearLayout is taken from the inflated layout itself and
        // the EditText is added straight into it. getContent reports this container's id.
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutEditText);
        //TextView
        TextView textView = (TextView) view.findViewById(R.id.textViewEditText);
        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescriptionEditText);
        textView.setText(question.getLabel());
        editText = new EditText(context);
        // Input is kept to one line, and the height wraps the text.
        editText.setSingleLine();
        editText.setTextSize(16);
        editText.setSelected(false);
        editText.setBackground(context.getResources().getDrawable(R.drawable.background_edit_text));
        editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        editText.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
        linearLayout.addView(editText);
        editText.setHint(question.getPlaceholder());
        //ACTION DONE
        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        editText.clearFocus();
                    }
                }
                return false;
            }
        });
        ArrayList<String> validations = question.getValidation();
        // Each setInputType call replaces the previous one, so the last recognised entry decides:
        // ["number","email"] ends up as email input. Unrecognised entries leave the type as it
        // was.
        for (int i = 0; i < validations.size(); i++) {
            String item = validations.get(i);
            switch (item) {
                case "email":
                    editText.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
                    break;
                case "number":
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    break;
            }
        }
        // An empty description hides its row with GONE, so it takes no space.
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
            // This block has its own try, so a failure reading layout_id does not prevent the
            // answer fields below.
            int layoutId = linearLayout.getId();
            main.put("layout_id", layoutId);
            Log.e("LayoutId ->", " " + layoutId);
            Log.e("EditTextSingle id ->", " " + getId());
        }
        catch (Exception e) {}
        try {
            main.put("id", this.getId());
            main.put("value",editText.getText().toString());
            // This is the raw View visibility constant, for example 0 for VISIBLE or 8 for GONE.
            main.put("visible", this.getView().getVisibility());
            main.put("required", required);
            main.put("viewType", "edittextsingle");
            JSONObject formObject = new JSONObject();
            formObject.put("id", getId());
            formObject.put("type", "textInput");
            main.put("form_object",formObject);
        }
        catch (Exception e) {
            // The error is logged twice, and fields put before the failure still end up in the
            // returned string.
            Log.e("Error JSON EditText", e.getMessage());
            ErrorLog.getInstance().display("JSON EditTextSingle", e);
        }
        return main.toString();
    }

    @Override
    public void updateView(Object value) {
        try {
            // A non-String value fails the cast and is swallowed, leaving the current text in
            // place.
            editText.setText((String) value);
        }
        catch (Exception e) { }
    }

    @Override
    public void releaseView() {
        // The text is emptied first, then every dependent target is hidden with an empty show
        // list, regardless of its answer keys.
        editText.setText("");
        ArrayList<Dependency> dependencies = comunicator.getDependencies(getKey());
        ArrayList<String> hide = new ArrayList<>();
        for (int i = 0; i < dependencies.size(); i++) {
            hide.add(dependencies.get(i).getFormObjectTargetKey());
        }
        comunicator.updateChildrenViewNew(new ArrayList<String>(), hide);
    }
}
