/*
 * Displays read-only HTML content from the component's custom attributes in a TextView, and
 * collects no answer. Html.fromHtml turns the markup into styled text, so getContent returns that
 * text without its tags. updateView and releaseView do nothing, so the content stays as set at
 * construction.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;

public class MyHtmlView extends MyView {
    private TextView textViewHtml;
    public MyHtmlView(Activity activity, ViewComponent viewComponent) {
        super(activity);
        this.setKey(viewComponent.getKey());
        this.setId(viewComponent.getId());
        this.setType("Html");
        this.viewComponent = viewComponent;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_html, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutHtml);
        textViewHtml = (TextView) view.findViewById(R.id.textViewHtml);
        // The markup is converted once here, and nothing else in the class changes it afterwards.
        textViewHtml.setText(Html.fromHtml(viewComponent.getViewComponetCustomAttributes().getHtmlCode()));
    }

    @Override
    public String getContent() {
        return textViewHtml.getText().toString();
    }

    @Override
    public void updateView(Object value) { }

    @Override
    public void releaseView() {

    }
}
