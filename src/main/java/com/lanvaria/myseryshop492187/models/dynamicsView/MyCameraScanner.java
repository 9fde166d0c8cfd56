/*
 * Builds a form field that opens a scanner screen and records the result for a dynamic form. The
 * constructor inflates the layout and wires a tap handler. A tap either starts the scanner
 * activity and marks the field as waiting, or asks for storage permission. The host later passes
 * the result to updateView, which stores the ImageResultContainer and switches the icon.
 * getContent serialises the field's state and value to JSON, and releaseView resets the stored
 * result.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormComunicator;
import com.lanvaria.myseryshop492187.models.ImageResultContainer;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;

import org.json.JSONObject;

public class MyCameraScanner extends MyView {

    private boolean required = true;
    private ImageView imageViewIcon;

    private ImageResultContainer imageResultContainer = null;


    public MyCameraScanner(final Activity activity, ViewComponent viewComponent) {
        super(activity);
        setType("cameraScanner");
        imageResultContainer = null;

        this.viewComponent = viewComponent;
        setKey(viewComponent.getKey());
        setId(viewComponent.getId());
        this.required = viewComponent.isRequired();
        setType("cameraScanner");

        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inf.inflate(R.layout.view_qr_scanner, null);
        Log.e(getId(), viewComponent.getLabel());

        // If the activity does not implement ApplicationFormComunicator, the cast fails and
        // comunicator is left unassigned; construction continues either way.
        try {
            this.comunicator = (ApplicationFormComunicator) activity;
        } catch (ClassCastException e) {
            //TODO: no comunicator
        }

        RelativeLayout relativeLayoutScanner = (RelativeLayout) view.findViewById(R.id.relativeLayoutScanner);
        relativeLayoutScanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the tap only requests it, so the user must tap again
                // after granting it to open the scanner.
                if (new MarshMallowPermission(activity).checkPermissionForExternalStorage()) {
                    IntentManager.getInstance().goScannerActivity(activity);
                    setInRequest(true);

                } else {
                    new MarshMallowPermission(activity).requestPermissionForExternalStorage();
                }
            }
        });

        this.linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutQrSacanner);
        this.imageViewIcon = (ImageView) view.findViewById(R.id.imageViewIcon);
        this.imageViewIcon.setImageResource(R.drawable.ic_qr_icon);

        TextView textView = (TextView) view.findViewById(R.id.textViewQrScanner);
        TextView textViewDescription = (TextView) view.findViewById(R.id.textViewDescriptionQrScanner);

        textView.setText(viewComponent.getLabel());
        // The description row is shown only when it has text; otherwise it is removed from the
        // layout.
        if (viewComponent.getDescription().length() > 0) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(viewComponent.getDescription());
        } else {
            textViewDescription.setVisibility(View.GONE);
        }

    }

    @Override
    public String getContent() {
        // Each block sits in its own try, so a failure adding layout_id does not stop the other
        // keys. A failure inside the second block leaves a partial object, which is still
        // returned.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("layout_id", linearLayout.getId());
        } catch (Exception e) {
        }

        try {
            jsonObject.put("visible", getView().getVisibility());
            jsonObject.put("required", this.required);
            jsonObject.put("viewType", "cameraScanner");
            // completed is only ever written as false: when no result is stored, or when the
            // stored URL has fewer than two characters (for example "" or "a"). With a URL like
            // "abc" the key is absent. Whenever a result is stored, form_object and value are
            // added, even if the URL is short.
            if (this.imageResultContainer == null) {
                jsonObject.put("completed", false);
            } else {
                if (this.imageResultContainer.getStringUrl().length() < 2) {
                    jsonObject.put("completed", false);
                }

                JSONObject formObject = new JSONObject();
                formObject.put("type", "cameraScanner");
                formObject.put("id", getId());
                jsonObject.put("form_object", formObject);
                jsonObject.put("value", this.imageResultContainer.getStringUrl());
            }


        } catch (Exception e) {
            //No se puede agregar el objeto dinamicamente
        }
        return jsonObject.toString();
    }


    @Override
    public void updateView(Object objectContainer) {
        // Callers must pass an ImageResultContainer; any other type throws ClassCastException
        // here.
        ImageResultContainer imageResultContainer = (ImageResultContainer) objectContainer;

        this.imageResultContainer = imageResultContainer;
        // A valid response clears the waiting state and shows the success icon only when the URL
        // is non-empty. An invalid response leaves the icon unchanged and clears inRequest by
        // assigning the field directly instead of calling setInRequest.
        if (this.imageResultContainer.isValidResponse()) {
            if (this.imageResultContainer.getStringUrl().equals("")) {
                imageViewIcon.setImageResource(R.drawable.ic_qr_icon);
            } else {
                imageViewIcon.setImageResource(R.drawable.ic_qr_icon_ok);
            }
            setInRequest(false);
        } else {
            inRequest = false;
        }


    }

    /**
     * Replaces the stored result with a new empty container rather than null, so a later
     * getContent takes the branch for a stored result.
     */
    @Override
    public void releaseView() {
        this.imageResultContainer = null;
        this.imageResultContainer = new ImageResultContainer();
    }
}
