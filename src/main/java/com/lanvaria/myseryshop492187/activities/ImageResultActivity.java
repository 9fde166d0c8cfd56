/*
 * Shows a layout with two rotate controls and turns an image returned from the gallery or the
 * camera into a Bitmap for a BlurredImage. onCreate builds the SharedMethods and BlurredImage
 * helpers before onActivityResult can use them. Each of the three request codes gets its Bitmap in
 * its own way, and any failure is only logged.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.ui.BlurredImage;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

public class ImageResultActivity extends AppCompatActivity {

    private Activity activity;
    private SharedMethods sharedMethods;

    private ImageView imageViewRotateLeft;
    private ImageView imageViewRotateRight;

    private BlurredImage blurredImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_result);

        activity = ImageResultActivity.this;
        sharedMethods = new SharedMethods(activity);
        blurredImage = new BlurredImage(activity);

        initUI();

    }

    private void initUI() {
        imageViewRotateLeft = findViewById(R.id.imageViewRotateLeft);
        imageViewRotateRight = findViewById(R.id.imageViewRotateRight);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed result does nothing, and so does a request code that matches none
        // of the three cases.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Cons.GALLERY_REQUEST:
                    try {
                        // If the result intent is null, this line throws and the catch below
                        // handles it, so nothing reaches BlurredImage.
                        Uri uri = data.getData();
                        blurredImage.getDataFromImageBitmap(sharedMethods.decodeUri(activity, uri, false));
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                    }
                    break;
                case Cons.CAMERA_REQUEST:
                    // Unlike the gallery case, the image location comes from the Rocketpin
                    // singleton and not from the result intent, so it must be stored there before
                    // this result arrives.
                    try {
                        // going to camera
                        blurredImage.getDataFromImageBitmap(sharedMethods.decodeUri(activity, Rocketpin.getInstance().getCameraUri(), false));
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                    }
                    break;
                case Cons.CAMERA_REQUEST2:
                    try {
                        // This throws, and the catch handles it, if the intent or its extras are
                        // null or if the extra is not a Bitmap.
                        Bitmap bitmapImage = (Bitmap) data.getExtras().get("data");
                        // going to camera to get a thumbnail only
                        blurredImage.getDataFromImageBitmap(bitmapImage);
                    } catch (Exception e) {
                        Log.e("ActivityResult", "Error parse image");
                    }
                    break;
            }
        }
    }
}
