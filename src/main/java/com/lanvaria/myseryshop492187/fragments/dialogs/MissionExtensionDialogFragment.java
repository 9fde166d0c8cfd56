/*
 * Shows a campaign's title, HTML body, clickable links and an optional PDF attachment in a dialog.
 * initListener must supply the campaign data and callback before the dialog is created, because
 * initUI reads campainInformation directly. Any exception while building the UI is logged and
 * shown through ErrorLog instead of stopping the dialog. Links come from the campaign's list of
 * HyperlinkUrl entries or, when that list is null or empty, from its single URL string; each
 * becomes an underlined TextView that opens the link. The attachment button downloads the file,
 * writes it to storage and hands it to a PDF viewer.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.CampainInformation;
import com.lanvaria.myseryshop492187.models.HyperlinkUrl;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.PDFUtils;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

public class MissionExtensionDialogFragment extends CustomDialogFragment {

    private LinearLayout linearLayoutLinks;
    /**
     * Set only through initListener; if it is still null, initUI fails and falls into its catch
     * block.
     */
    private CampainInformation campainInformation;
    private Activity activity;
    private SharedMethods sharedMethods;
    private OnFinishDialogListener onFinishDialogListener;

    public void initListener(CampainInformation campainInformation, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.campainInformation = campainInformation;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final View view = inflater.inflate(R.layout.dialog_fragment_mission_extension, null);
        builder.setView(view);

        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        initUI(view);
        return builder.create();
    }

    private void initUI(View view) {
        try {
            TextView textViewText = view.findViewById(R.id.textViewText);
            TextView textViewTitle = view.findViewById(R.id.textViewTitle);
            linearLayoutLinks = view.findViewById(R.id.linearLayoutLinks);
            textViewTitle.setText(campainInformation.getTitle());
            displayBody(textViewText, campainInformation.getBody());
            // A non-empty list wins; the single URL is used only as a fallback, wrapped in a
            // one-item list with the fixed label "Ir al Link".
            if (campainInformation.getHyperlinkUrls() != null && campainInformation.getHyperlinkUrls().size() > 0) {
                displayLinks(campainInformation.getHyperlinkUrls());
            } else {
                if (isValidParam(campainInformation.getHyperlinkUrl())) {
                    HyperlinkUrl hyperlinkUrl = new HyperlinkUrl();
                    hyperlinkUrl.setDescription("Ir al Link");
                    hyperlinkUrl.setHyperlink(campainInformation.getHyperlinkUrl());
                    List<HyperlinkUrl> hyperlinkUrlList = new ArrayList<>();
                    hyperlinkUrlList.add(hyperlinkUrl);
                    displayLinks(hyperlinkUrlList);
                }
            }
            Button buttonPositive = view.findViewById(R.id.buttonPositive);
            buttonPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Dismisses before calling back with true, so the callback runs after the
                    // dialog is closed.
                    MissionExtensionDialogFragment.this.dismiss();
                    onFinishDialogListener.onFinish(true);
                }
            });
            Button buttonAttachment = view.findViewById(R.id.buttonAttachment);
            buttonAttachment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A missing attachment URL, including the literal text "null", shows a toast
                    // instead of starting a download.
                    if(isValidParam(campainInformation.getAttachmentUrl())) {
                        openPDF(campainInformation.getAttachmentUrl());
                    } else {
                        Toast.makeText(activity, getString(R.string.mission_extension_fragment_not_pdf), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } catch (Exception e) {
            // Catches any failure while wiring the views, so a dialog is still returned, possibly
            // with some views left without text or listeners.
            Log.e(this.getClass().getSimpleName(), e.getMessage(), e);
            ErrorLog.getInstance().display(e.getMessage(), e);
        }
    }

    /**
     * Renders body as HTML. From API 24 the mode flag form is used; older versions use the
     * single-argument form and mark the text as spannable so the styling spans are kept.
     */
    private void displayBody(TextView textViewText, String body) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textViewText.setText(Html.fromHtml(body, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textViewText.setText(Html.fromHtml(body), TextView.BufferType.SPANNABLE);
        }
    }

    private void displayLinks(List<HyperlinkUrl> links) {
        // Each link is final so its click listener keeps its own URL; views are appended to
        // linearLayoutLinks in list order.
        for (final HyperlinkUrl link : links) {
            TextView textViewLink = getTextViewLink(link.getDescription());
            textViewLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openLink(link.getHyperlink());
                }
            });
            linearLayoutLinks.addView(textViewLink);
        }
    }

    /**
     * Builds a link view: a bold font loaded from assets on every call, 16 sp text, padding given
     * in pixels, and the text wrapped in <u> tags so displayBody renders it underlined.
     */
    private TextView getTextViewLink(String text) {
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), getString(R.string.font_path_bold));
        TextView textView = new TextView(getContext());
        textView.setClickable(true);
        textView.setTextColor(getResources().getColor(R.color.taken_mission));
        textView.setTextSize(16);
        textView.setTypeface(font);
        textView.setPadding(40, 10, 20, 20);
        displayBody(textView, "<u>"+text+"</u>");
        return textView;
    }

    /**
     * The progress dialog is shown before the download and dismissed first in the callback,
     * whatever the outcome.
     */
    private void openPDF(String path) {
        final UIUtils uiUtils = new UIUtils(activity);
        final PDFUtils pdfUtils = new PDFUtils(activity);
        uiUtils.showProgressDialog();
        new RocketpinAPI(activity).downloadFile(path, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object response) {
                uiUtils.dismissProgressDialog();
                if (rocketpinError.ifNotError()) {
                    try {
                        // The name uses seconds since the epoch, so a call at 1234567 ms creates
                        // "pdf-1234".
                        File file = pdfUtils.createFile("pdf-" + (System.currentTimeMillis()/1000), (ResponseBody) response);
                        Uri finalUri = pdfUtils.uriFromFile(file);
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(finalUri, "application/pdf");
                        // The grant flags let the receiving viewer open the file URI that
                        // uriFromFile returns.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        startActivity(intent);
                    } catch (IOException | ActivityNotFoundException e) {
                        Log.e(MissionExtensionDialogFragment.class.getSimpleName(), e.getMessage(), e);
                        uiUtils.showErrorDialog(new RocketpinError(Cons.ERROR_GENERAL));
                    }
                } else {
                    uiUtils.showErrorDialog(rocketpinError);
                }
            }
        });
    }

    /**
     * Hands the URL to any app that handles ACTION_VIEW for it; the string is parsed as given.
     */
    private void openLink(String link) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        startActivity(browserIntent);
    }

    /**
     * Treats null, the empty string and the literal text "null" as missing; any other string, even
     * one of only spaces, passes.
     */
    private boolean isValidParam(String param) {
        return param != null && !param.equals("") && !param.equals("null");
    }
}
