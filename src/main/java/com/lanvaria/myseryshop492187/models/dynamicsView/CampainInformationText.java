/*
 * Builds the text variant of a campaign-information view, showing an HTML title and body as plain
 * text. Both strings go through Html.fromHtml and then toString(), so tags are removed and
 * formatting spans are dropped. For example, "<b>Hi</b>" shows as "Hi" without bold.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.CampainInformation;

public class CampainInformationText extends CampainInformationView {
    private TextView textViewHtml;
    private TextView textViewTitleHtml;


    public CampainInformationText(Activity activity, CampainInformation campainInformation) {
        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inf.inflate(R.layout.campain_information_text, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutHtml);
        textViewHtml = (TextView) view.findViewById(R.id.textViewHtml);
        textViewTitleHtml = (TextView) view.findViewById(R.id.textViewTitleHtml);

        // API 24 added the fromHtml overload that takes flags, and older versions use the
        // one-argument form. Because of the toString() call, both branches set the same tag-free
        // text.
        if(Build.VERSION.SDK_INT >= 24) {
            if (campainInformation.getTitle().length() > 0) {
                textViewTitleHtml.setText(Html.fromHtml(campainInformation.getTitle(),Html.FROM_HTML_MODE_LEGACY).toString());
            } else {
                textViewTitleHtml.setVisibility(View.GONE);
            }
            // The body is set even when it is empty, unlike the title, which is hidden when it has
            // no characters.
            textViewHtml.setText(Html.fromHtml(campainInformation.getBody(),Html.FROM_HTML_MODE_LEGACY).toString());

        }else {
            if (campainInformation.getTitle().length() > 0) {
                textViewTitleHtml.setText(Html.fromHtml(campainInformation.getTitle()).toString(), TextView.BufferType.SPANNABLE);
            } else {
                textViewTitleHtml.setVisibility(View.GONE);
            }
            textViewHtml.setText(Html.fromHtml(campainInformation.getBody()).toString(), TextView.BufferType.SPANNABLE);
        }
    }

    @Override
    public View getView() {
        return  linearLayout;
    }
}
