/*
 * Pages through a list of ads one at a time in a single dialog, filling the title, description,
 * fine print and logo for the ad at the current position. initComponent must supply the list
 * before the dialog is created, since onCreateDialog calls loadAds right away and reads index 0,
 * so the list needs at least one ad. The close button moves to the next ad and dismisses only
 * after the last one.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Ads;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AdsDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private SharedMethods sharedMethods;
    private OnFinishDialogListener onFinishDialogListener;
    private ImageButton buttonClose;
    private TextView textViewTitle, textViewDescription, textViewfinePrint;
    private List<Ads> adsList;
    /**
     * Index into adsList of the ad on screen; it starts at the first ad and only ever increases.
     */
    private int position = 0;
    private ImageView imageViewAds;

    public void initComponent(List<Ads> adsList, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.adsList = adsList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.NewDialog);
        View view;
        view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fragment_ads, null);
        builder.setView(view);
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI(view);
        loadAds();
        return builder.create();
    }

    private void initUI(View view) {
        textViewTitle = view.findViewById(R.id.textViewTitle);
        textViewDescription = view.findViewById(R.id.textViewDescription);
        textViewfinePrint = view.findViewById(R.id.textViewfinePrint);
        imageViewAds = view.findViewById(R.id.imageViewAds);
        buttonClose = view.findViewById(R.id.buttonClose);
        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With three ads, clicks at positions 0 and 1 advance to 1 and 2; the click at
                // position 2 sees 3 == size and dismisses.
                if ((position + 1) == adsList.size()) {
                    dismiss();
                } else {
                    position = position + 1;
                    loadAds();
                }
            }
        });
    }

    /**
     * Every field comes from the ad at position; Picasso fetches the logo asynchronously, so the
     * text can appear before the image does.
     */
    private void loadAds() {
        textViewTitle.setText(adsList.get(position).getTitle());
        textViewDescription.setText(adsList.get(position).getDescription());
        textViewfinePrint.setText(adsList.get(position).getFinePrint());
        Picasso.with(activity).load(adsList.get(position).getLogo()).into(imageViewAds);
    }

}
