/*
 * Shows a labelled image loaded asynchronously with Picasso from the component's image URL, plus
 * an optional description. When the URL is non-empty, tapping the image area opens it full screen
 * through IntentManager. The view carries no answer: getContent returns an empty string, and
 * updateView and releaseView do nothing.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

public class MyImageView extends MyView {

    private ImageView imageViewImageView;
    private LinearLayout linearLayoutContentImageView;

    public MyImageView(final Activity activity, final ViewComponent viewComponent) {
        super(activity);
        this.setKey(viewComponent.getKey());
        this.setId(viewComponent.getId());
        this.setType("Image");
        this.viewComponent = viewComponent;
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_image_view, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutImageView);
        TextView textViewImageView = (TextView) view.findViewById(R.id.textViewImageView);
        textViewImageView.setText(viewComponent.getLabel());
        imageViewImageView = (ImageView) view.findViewById(R.id.imageViewImageView);
        linearLayoutContentImageView = (LinearLayout) view.findViewById(R.id.linearLayoutContentImageView);
        TextView textViewDescription = (TextView) view.findViewById(R.id.editTextDescription);
        // An empty description hides its row with GONE.
        if (viewComponent.getDescription().length() > 0) {
            textViewDescription.setVisibility(View.VISIBLE);
            textViewDescription.setText(viewComponent.getDescription());
        }
        else {
            textViewDescription.setVisibility(View.GONE);
        }
        // With an empty URL nothing is loaded and no click listener is attached, so the image area
        // keeps what the layout defines.
        if (viewComponent.getViewComponetCustomAttributes().getImageUrl().length() > 0) {
            try {
                // error() covers a failed download, which Picasso reports later, outside this try
                // block.
                Picasso.with(activity)
                        .load(viewComponent.getViewComponetCustomAttributes().getImageUrl())
                        .error(R.drawable.placeholder_image_view)
                        .into(imageViewImageView);
            }
            catch (Exception e) {
                // Only exceptions thrown while starting the request reach here. In that case the
                // placeholder vector is drawn as a 300x300 bitmap instead.
                SharedMethods sharedMethods = new SharedMethods(activity);
                Bitmap bitmap = sharedMethods.getCustomVectorDrawable(R.drawable.placeholder_image_view,300,300, R.style.PrimaryScene);
                imageViewImageView.setImageBitmap(bitmap);
            }
            linearLayoutContentImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The URL is read from viewComponent at click time.
                    IntentManager.getInstance().goFullScreenImage(activity, viewComponent.getViewComponetCustomAttributes().getImageUrl(), null);
                }
            });
        }
    }

    @Override
    public String getContent() {
        // The image contributes no answer data to the form.
        return "";
    }

    @Override
    public void updateView(Object value) { }

    @Override
    public void releaseView() {

    }
}
