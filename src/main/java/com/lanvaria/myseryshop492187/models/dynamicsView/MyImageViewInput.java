/*
 * Builds an image-input form field with a label, an optional description, a preview image, a
 * take-picture button and two rotate buttons. The chosen image is held in an ImageResultContainer,
 * whose string URL is a file name under the app's external files directory plus the image_url
 * resource path. Tapping the camera button, or the preview when no image is stored, records this
 * field's key in Rocketpin and opens ImageSelectorDialogFragment, whose finish callback sets the
 * in-request flag. updateView takes an ImageResultContainer and keeps it only when isValidResponse
 * is true, then loads a downsampled preview; rotation rewrites the image through SharedMethods and
 * stores the returned URL. getContent serializes the field state to JSON, and releaseView resets
 * the container and the placeholder icon.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.fragments.dialogs.ImageSelectorDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.models.ImageResultContainer;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.json.JSONObject;

public class MyImageViewInput extends MyView {

    /**
     * Orientation of the last option in the component's option list, or "undefined" when the list
     * is empty; read once in the constructor.
     */
    private String orientation;
    private ImageView imageViewImageView;
    /**
     * Copied from the component and reported as "required" in getContent.
     */
    private boolean required = true;
    private SharedMethods sharedMethods;
    /**
     * Null until a valid result reaches updateView; releaseView replaces it with a new
     * ImageResultContainer rather than null, so the handlers below check both null and the URL
     * length.
     */
    private ImageResultContainer imageResultContainer;

    public MyImageViewInput(final Activity activity, final ViewComponent viewComponent){

        super(activity);
        setType("imageInput");

        imageResultContainer = null;

        setKey(viewComponent.getKey());

        required = viewComponent.isRequired();
        setId(viewComponent.getId());

        this.viewComponent = viewComponent;

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.view_image_view_input, null);

        // Must run after viewComponent is assigned above, because getOrientation reads its option
        // list.
        orientation = getOrientation();

        sharedMethods = new SharedMethods(activity);

        /**Initializing layout variable**/
        linearLayout = v.findViewById(R.id.linearLayoutImageView);
        /**Initialize Header text**/
        TextView header = v.findViewById(R.id.textViewImageView);
        header.setText(viewComponent.getLabel());

        TextView description = v.findViewById(R.id.editTextDescription);
        // An empty description hides the view with GONE, so it takes no layout space.
        if (viewComponent.getDescription().length() > 0) {
            description.setVisibility(View.VISIBLE);
            description.setText(viewComponent.getDescription());
        } else {
            description.setVisibility(View.GONE);
        }

        ImageView imageView = v.findViewById(R.id.imageViewRotateLeft);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rotation applies only once an image file name is stored; the left button rotates
                // by -90 degrees and the right one by +90.
                if (imageResultContainer != null && imageResultContainer.getStringUrl().length() > 0) {
                    rotateImage(true);
                }
            }
        });

        imageView = v.findViewById(R.id.imageViewRotateRight);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imageResultContainer != null && imageResultContainer.getStringUrl().length() > 0) {
                    rotateImage(false);
                }
            }
        });

        imageView = v.findViewById(R.id.imageViewTakePicture);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus moves to the preview before the selector opens; this works on touch only
                // because the preview is made focusable in touch mode at the end of the
                // constructor.
                imageViewImageView.requestFocus();
                imageDialog();
            }
        });
        /** IMAGEVIEW in order to take a photo **/
        imageViewImageView = v.findViewById(R.id.imageViewImageView);
        /** Adding Image to imageViewCamera **/
        imageViewImageView.setImageBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_add_image, 160, 100, R.style.NeutralScene));
        /** Shows the image full screen if there is one, otherwise opens the image selector **/
        imageViewImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                imageViewImageView.requestFocus();
                // With a stored image, the tap opens it full screen from the same directory that
                // rotateImage and loadImageFromPath use; otherwise it opens the selector, so an
                // empty field is filled by tapping the placeholder.
                if (imageResultContainer != null && imageResultContainer.getStringUrl().length() > 0) {
                    String path = activity.getExternalFilesDir(null).getAbsolutePath();
                    File pathUrl = new File(path +
                            activity.getResources().getString(R.string.image_url));
                    File photoFile = new File(pathUrl, imageResultContainer.getStringUrl());
                    IntentManager.getInstance().goFullScreenImage(activity, photoFile.getAbsolutePath(), null);
                } else {
                    imageDialog();
                }
            }
        });
        // Without this, the requestFocus calls in the click handlers would not take focus while
        // the device is in touch mode.
        imageViewImageView.setFocusableInTouchMode(true);

    }
    /**
     * Reads the stored file, rotates it by -90 (left) or 90 degrees, shows the bitmap, saves it
     * with saveBitmapInExternalStorage under Rocketpin's component name, and stores the returned
     * URL. Any exception stops at the failing step, so the preview may already show the rotated
     * bitmap while the stored URL is unchanged.
     */
    private void rotateImage(boolean left) {
        try {
            String path = activity.getExternalFilesDir(null).getAbsolutePath();
            File pathUrl = new File(path +
                    activity.getResources().getString(R.string.image_url));
            File photoFile = new File(pathUrl, imageResultContainer.getStringUrl());
            Bitmap bitmap = sharedMethods.rotateImage(photoFile.getAbsolutePath(), left ? -90 : 90);
            imageViewImageView.setImageBitmap(bitmap);
            String url = sharedMethods.saveBitmapInExternalStorage(activity, bitmap, Rocketpin.getInstance().getComponentName(activity), false);
            imageResultContainer.setStringUrl(url);
        } catch (Exception ex) {
        }
    }
    /**
     * Getting the orientation
     */
    private String getOrientation() {
        // Each pass overwrites the value, so the last option wins; for example, options with
        // orientations vertical then horizontal give "horizontal".
        String orientation = "undefined";
        for (int i = 0; i < viewComponent.getViewComponentOptionsArrayList().size(); i++) {
            orientation = viewComponent.getViewComponentOptionsArrayList().get(i).getOrientation();
        }
        return orientation;
    }
    /**
     * Compara la orientacion configurada; no realiza ninguna accion
     */
    private void validateOrientation() {
        if (orientation.equals("vertical")) {
        } else if (orientation.equals("horizontal")) {
        }
    }

    /**
     * The activity is cast to FragmentActivity, so the host must be one or a ClassCastException is
     * thrown. The dialog receives the component's custom attributes, and its finish callback
     * passes a Boolean that becomes the in-request flag.
     */
    private void imageDialog() {

        Rocketpin.getInstance().setCurrentKey(getKey());

        //After user select options from AlertDialog
        FragmentActivity fragment = (FragmentActivity) activity;
        FragmentManager fm = fragment.getSupportFragmentManager();
        ImageSelectorDialogFragment imageSelectorDialogFragment = new ImageSelectorDialogFragment();
        imageSelectorDialogFragment.initListener(viewComponent.getViewComponetCustomAttributes(), new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
                setInRequest((Boolean) object);
            }
        });
        imageSelectorDialogFragment.show(fm, "imagedialog");

    }

    /**
     * Obtiene una cadena de texto con informacion en el formato JSON
     * @return cadena de texto con JSON
     */
    @Override
    public String getContent() {

        // layout_id is set in its own try block, so a failure there does not stop the remaining
        // fields from being written. visible holds the View visibility constant. Any exception in
        // the second block stops filling at that point, and the partial JSON is still returned.
        JSONObject jsonEditTextTime = new JSONObject();

        try {
            int id = linearLayout.getId();
            jsonEditTextTime.put("layout_id", id);
        } catch (Exception ex) {

        }
        try {
            int visible = this.getView().getVisibility();
            jsonEditTextTime.put("visible", visible);
            jsonEditTextTime.put("required", required);

            String viewType;
            viewType = "imageViewInput";

            jsonEditTextTime.put("viewType", viewType);

            if (imageResultContainer == null) {
                jsonEditTextTime.put("completed", false);
            } else {
                // A URL shorter than two characters adds completed=false, yet form_object and
                // value are still written below.
                if (imageResultContainer.getStringUrl().length() < 2) {
                    jsonEditTextTime.put("completed", false);
                }
                JSONObject jsonObjectFormObject = new JSONObject();
                jsonObjectFormObject.put("type", "imageInput");
                JSONObject jsonObjectValue = new JSONObject();
                jsonObjectValue.put("string_url", imageResultContainer.getStringUrl());
                // no_rezise_string_url is included only when that path is longer than one
                // character.
                if (imageResultContainer.getNoReziseImagePath().length() > 1) {
                    jsonObjectValue.put("no_rezise_string_url", imageResultContainer.getNoReziseImagePath());
                }
                jsonObjectValue.put("valid_response", imageResultContainer.isValidResponse());
                jsonObjectFormObject.put("id", this.getId());
                jsonEditTextTime.put("form_object", jsonObjectFormObject);
                jsonEditTextTime.put("value", jsonObjectValue);
            }

        } catch (Exception ex) {
        }


        return jsonEditTextTime.toString();
    }

    @Override
    public void updateView(Object object) {
        // The argument must be an ImageResultContainer. An invalid response keeps the previous
        // image and clears inRequest directly. A valid one replaces the container, clears the flag
        // through setInRequest and loads the preview; a true result from loadImageFromPath shows
        // the error toast.
        ImageResultContainer imageResultContainer = (ImageResultContainer) object;
        if (imageResultContainer.isValidResponse()) {
            this.imageResultContainer = imageResultContainer;
            setInRequest(false);
            Boolean err = true;
            err = loadImageFromPath(this.imageResultContainer.getStringUrl());
            if (err) {
                Toast.makeText(activity, "Error al mostrar imagen", Toast.LENGTH_SHORT).show();
            }
        } else {
            inRequest = false;
        }
    }

    @Override
    public void releaseView() {
        // The field is reset to a new container and the placeholder icon, the same icon the
        // constructor sets.
        imageResultContainer = null;
        imageResultContainer = new ImageResultContainer();
        //Set image icon
        imageViewImageView.setImageBitmap(new SharedMethods(activity).getCustomVectorDrawable(R.drawable.ic_add_image, 160, 100, R.style.NeutralScene));
    }

    /**
     * Returns false only when the URL is non-empty, the file exists in the image directory, and
     * decodeUri does not throw. Exceptions are logged through ErrorLog and leave the result true.
     */
    private boolean loadImageFromPath(String url) {
        // true means the image could not be shown
        boolean result = true;
        if (url.length() > 0) {
            try {
                String pathOfImage = activity.getExternalFilesDir(null).getAbsolutePath();
                File pathUrl = new File(pathOfImage +
                        activity.getResources().getString(R.string.image_url));
                File photoFile = new File(pathUrl, url);

                if (photoFile.exists()) {

                    imageViewImageView.setImageBitmap(decodeUri(activity, photoFile.getAbsolutePath()));

                    //photo is rendered
                    result = false;
                }
            } catch (Exception e) {
                ErrorLog.getInstance().display("MyImageViewInput", e);
            }
        }
        return result;

    }

    public Bitmap decodeUri(Activity act, String filepath) throws FileNotFoundException {

        // On KITKAT and older the file is opened through a file URI, otherwise through a
        // FileProvider URI under the app's authority. getUriForFile throws
        // IllegalArgumentException when the file lies outside the provider's configured paths.
        File imageFile = new File(filepath);
        Uri uri;
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            uri = Uri.fromFile(imageFile);
        } else {
            uri = FileProvider.getUriForFile(
                    act,
                    "com.lanvaria.myseryshop492187",
                    imageFile);
        }

        // Decode image size
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first pass reads only outWidth and outHeight, without allocating pixels. That
        // stream is consumed by the pass, so a second stream is opened for the real decode.
        o.inJustDecodeBounds = true;
        InputStream boundsStream = act.getContentResolver().openInputStream(uri);
        try {
            BitmapFactory.decodeStream(boundsStream, null, o);
        } finally {
            closeQuietly(boundsStream);
        }

        // The new size we want to scale to
        final int REQUIRED_SIZE = 150;

        // Find the correct scale value. It should be the power of 2.
        int width_tmp = o.outWidth, height_tmp = o.outHeight;
        // Both sides are halved while each half stays at least 150, and scale doubles each time.
        // For example, 1200x800 becomes 600x400 and then 300x200, giving scale 4; the next halves
        // would be 150 and 100, and 100 is below 150. Images below 300 on either side keep scale
        // 1.
        int scale = 1;
        while (true) {
            if (width_tmp / 2 < REQUIRED_SIZE
                    || height_tmp / 2 < REQUIRED_SIZE) {
                break;
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }

        // Decode with inSampleSize
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        InputStream decodeStream = act.getContentResolver().openInputStream(uri);
        Bitmap bitmap;
        try {
            // BitmapFactory returns null here when the data cannot be decoded.
            bitmap = BitmapFactory.decodeStream(decodeStream, null, o2);
        } finally {
            closeQuietly(decodeStream);
        }

        return bitmap;
    }

    /**
     * Null-tolerant close that swallows IOException, so a failed close does not replace the decode
     * result or its exception.
     */
    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
            }
        }
    }

}
