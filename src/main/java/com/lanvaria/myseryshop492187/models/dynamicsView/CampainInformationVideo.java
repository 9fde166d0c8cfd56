/*
 * Builds the video variant of a campaign-information view: a title above a WebView that plays the
 * body as an embedded video. As in the image variant, an empty title hides its TextView, and
 * getView returns the inner LinearLayout.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.CampainInformation;

public class CampainInformationVideo  extends CampainInformationView {
    private WebView webView;

    public CampainInformationVideo(Activity activity, CampainInformation campainInformation) {

        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inf.inflate(R.layout.campain_information_video, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutVideo);
        TextView textViewVideo = (TextView) view.findViewById(R.id.textViewVideo);

        if (campainInformation.getTitle().length() > 0) {
            textViewVideo.setText(campainInformation.getTitle());
        } else {
            textViewVideo.setVisibility(View.GONE);
        }

        webView = (WebView) view.findViewById(R.id.webView);

        // The body is appended to a video embed path followed by query parameters for autoplay and
        // small quality, so it must hold a bare video id, not a full URL. For example, a body of
        // "abc" loads the embed page for abc. JavaScript and plugins are switched on before
        // loading. An empty body leaves the WebView unloaded.
        if (campainInformation.getBody().length() > 0) {
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.loadUrl("https://www.youtube.com/embed/"+campainInformation.getBody()+ "?autoplay=1&vq=small");
            webView.setWebChromeClient(new WebChromeClient());
        }

    }

    @Override
    public View getView() {
        return  linearLayout;
    }
}
