/*
 * Greets the signed-in user by name and profile picture, lets them pick a new picture from the
 * camera or gallery, then sends them home. The start button works in two steps: its first click
 * opens the image selector and relabels the button, and the next click marks first_time as
 * validated and goes home. Picked images come back through onActivityResult under three request
 * codes and are turned into a Bitmap. UploadProfileImageThread uploads each one, and on success it
 * is shown cropped to a circle. The layout is drawn under translucent system bars and padded to
 * stay clear of them.
 */
package com.lanvaria.myseryshop492187.activities.tutorials;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.fragments.dialogs.ImageSelectorDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponetCustomAttributes;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.UploadProfileImageThread;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;
import com.lanvaria.myseryshop492187.utils.UIUtils;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class WelcomeShopper extends AppCompatActivity {

    private Activity activity;
    private Button buttonStart;
    private TextView textViewUser;
    private ImageView imageViewBackground, imageViewIcon, imageViewProfile;

    private SharedMethods sharedMethods;
    private UIUtils uiUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome_shopper);

        activity = this;

        sharedMethods = new SharedMethods(activity);
        uiUtils = new UIUtils(activity);

        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        initUI();
        // Runs after setContentView and initUI because it looks up relativeLayoutBackground in the
        // inflated layout.
        setTranslucentStatus();
        setUser();

    }

    private void setTranslucentStatus(){

        // The translucent flags are only applied from API 19 upward; on older devices the layout
        // keeps its normal bounds and padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            Window w = getWindow();
            // With both flags the window extends under the status and navigation bars. The padding
            // below keeps the background's content clear of them: the status bar height at the top
            // and the soft buttons bar height at the bottom.
            w.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            final View relativeLayoutBackground = findViewById(R.id.relativeLayoutBackground);
            relativeLayoutBackground.setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());

        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    private void initUI() {

        buttonStart = (Button)findViewById(R.id.buttonStart);
        textViewUser = (TextView)findViewById(R.id.textViewUser);
        imageViewBackground = (ImageView)findViewById(R.id.imageViewBackground);
        imageViewProfile = (ImageView)findViewById(R.id.imageViewProfile);
        imageViewIcon = (ImageView)findViewById(R.id.imageViewIcon);

//    Vector Drawable
        imageViewBackground.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_city_blue, 320, 138, R.style.PrimaryScene));
        imageViewIcon.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.rocketpin_logo, 400, 100, R.style.whiteLogo));

//       Event
        buttonStart.setText( getResources().getString(R.string.image_start) );

        buttonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The first click, while the label is still image_start, opens the selector and
                // switches to the start label. Any later click leaves for home. The label advances
                // even if no image is picked.
                if (buttonStart.getText().equals( getResources().getString(R.string.image_start)) ) {
                    imageDialog();
                    buttonStart.setText( getResources().getString(R.string.start) );
                }else {
                    // Stores "validated" under the first_time key before going home.
                    new SharedPreferencesManager().setStringPreference( activity, "first_time", "validated" );
                    IntentManager.getInstance().goHome(activity);
                }

            }
        });

    }

    private void setUser(){

        User user = Rocketpin.getInstance().getUser(activity);

        // Defaults kept when there is no user or when a field is empty.
        String imageUrl = Cons.PLACEHOLDER_URL_PROFILE;
        String userName = "Usuario";

        if ( user!=null ){

            // Only a non-empty URL gets the density parameter. It is appended with "&", so the
            // stored URL is expected to already carry a query string: "...?id=7" becomes
            // "...?id=7&density=" followed by getDensity(). length() is called on getImageUrl and
            // getName, so neither may return null.
            if ( user.getImageUrl().length()>0)
                imageUrl = user.getImageUrl() +"&density="+sharedMethods.getDensity();

            Log.e("ProfileUrlImage ->", imageUrl);

            if ( user.getName().length()>0 )
                userName = user.getName();
        }

        textViewUser.setText("¡Hola "+userName+"!");

        // Picasso shows profile_placeholder while loading and when the load fails. The catch only
        // covers exceptions thrown while setting up the request, and it falls back to the vector
        // placeholder drawn at 150 by 150.
        try {

            Picasso.with(this)
                    .load(imageUrl)
                    .error(R.drawable.profile_placeholder)
                    .placeholder(R.drawable.profile_placeholder)
                    .transform(new CircleTransform())
                    .into(imageViewProfile);

        } catch (Exception e) {
            imageViewProfile.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.profile_placeholder, 150, 150, R.style.PrimaryScene));
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }

    // Back navigation is disabled on this screen
    @Override
    public void onBackPressed() {

    }

    //    Image Dialog
    private void imageDialog(){

        ViewComponetCustomAttributes attributes = new ViewComponetCustomAttributes();
        // Both sources are enabled so the selector offers camera and gallery.
        attributes.setCamera(true);
        attributes.setGallery(true);

        // The cast holds because AppCompatActivity extends FragmentActivity.
        FragmentManager fragmentManager = ((FragmentActivity)activity).getSupportFragmentManager();
        ImageSelectorDialogFragment dialogFragment = new ImageSelectorDialogFragment();
        // The listener ignores its result; this screen only acts on picked images in
        // onActivityResult.
        dialogFragment.initListener( attributes, new OnFinishDialogListener() {

            @Override
            public void onFinish(Object result) {
            }

        }  );
        dialogFragment.show(fragmentManager, "imagedialog");

    }

    /**
     * Shows a progress dialog and runs the upload on UploadProfileImageThread. The callback
     * dismisses the dialog before checking the error, so it closes on both outcomes.
     */
    private void uploadImage( final Bitmap bitmapImage ){

        uiUtils.showProgressDialog();

        new UploadProfileImageThread( activity, bitmapImage, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object response) {

                uiUtils.dismissProgressDialog();

                if (error.ifNotError()) {
                    // On success the local bitmap is cropped to a circle and shown directly,
                    // without reloading the profile URL.
                    imageViewProfile.setImageBitmap( new CircleTransform().transform( bitmapImage ) );
                }
                else
                    uiUtils.showErrorDialog( error );
            }
        }).execute();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            // Thumbnail flow: the bitmap arrives in the result extras under "data". A null intent
            // or a missing extra throws, and the catch shows the toast.
            case Cons.CAMERA_REQUEST2:
                if (resultCode == Activity.RESULT_OK) {

                    try {

                        Bitmap photo = (Bitmap) data.getExtras().get("data");

                        uploadImage( photo );

                    }catch ( Exception e ){
                        Toast.makeText( activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                    }

                }

                break;

            // Decodes the returned Uri. Failures here are caught and show a toast.
            case Cons.GALLERY_REQUEST:
                if (resultCode == Activity.RESULT_OK) {

                    try {

                        Uri selectedImage = data.getData();
                        Bitmap photo = sharedMethods.decodeUri(activity, selectedImage, true);

                        uploadImage( photo );

                    }catch ( Exception e ){
                        Toast.makeText( activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                    }

                }
                break;

            // Full-size camera flow: the image Uri is read from the Rocketpin singleton rather
            // than from the result intent, and a null Uri ends in the same toast.
            case Cons.CAMERA_REQUEST:

                if (resultCode == Activity.RESULT_OK) {

                    try {

                        Uri selectedImage = Rocketpin.getInstance().getCameraUri();

                        if (selectedImage!=null ){
                            Bitmap photo = sharedMethods.decodeUri(activity, selectedImage, true);
                            uploadImage( photo );
                        }else {
                            Toast.makeText( activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                        }

                    }catch ( Exception e ){
                        Toast.makeText( activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                    }

                }else {
                    // A cancelled or failed capture clears the stored Uri so that a later result
                    // cannot pick up a stale one.
                    Rocketpin.getInstance().setCameraUri( null );
                }

                break;
        }
    }

}
