/*
 * Builds the image variant of a campaign-information view. It inflates a layout, shows the title
 * or hides it when empty, and loads the body as an image URL with Picasso. getView returns the
 * inner LinearLayout found in the inflated layout, not the inflated root.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.CampainInformation;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

public class CampainInformationImage extends CampainInformationView {
    private ImageView imageViewImageView;

    public CampainInformationImage(Activity activity, CampainInformation campainInformation) {

        LayoutInflater inf = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inf.inflate(R.layout.campain_information_image_view, null);
        linearLayout = (LinearLayout) view.findViewById(R.id.linearLayoutImageView);
        TextView textViewImageView = (TextView) view.findViewById(R.id.textViewImageView);

        // An empty title removes the TextView from the layout instead of leaving a blank line.
        if (campainInformation.getTitle().length() > 0) {
            textViewImageView.setText(campainInformation.getTitle());
        } else {
            textViewImageView.setVisibility(View.GONE);
        }

        imageViewImageView = (ImageView) view.findViewById(R.id.imageViewImageView);

        // An empty body skips loading entirely, leaving the ImageView as the layout defines it.
        // Picasso shows the placeholder if the load fails. The catch covers exceptions thrown
        // while building the request and draws the same placeholder as a 300 by 300 bitmap in the
        // PrimaryScene style.
        if (campainInformation.getBody().length() > 0) {
            try{
                Picasso.with(activity)
                        .load((campainInformation.getBody()))
                        .error(R.drawable.placeholder_image_view)
                        .into(imageViewImageView);
            }catch (Exception ex){

                SharedMethods sharedMethods = new SharedMethods(activity);
                this.imageViewImageView.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.placeholder_image_view, 300, 300, R.style.PrimaryScene));
            }
        }

    }

    @Override
    public View getView() {
        return linearLayout;
    }
}
