/*
 * Lets the user choose whether a picture comes from the camera or the gallery, and starts the
 * matching system activity. ViewComponetCustomAttributes decides which of the two icons show and
 * whether the camera opens at once; without attributes, the camera option is turned on. Each
 * option checks runtime permissions through MarshMallowPermission and asks for any that are
 * missing. Only when permissions are granted does it launch the intent, report true to the
 * listener and close. Results go to the hosting activity's onActivityResult under the Cons request
 * codes, and the camera's output URI is kept in Rocketpin for that handler.
 */
package com.lanvaria.myseryshop492187.fragments.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponetCustomAttributes;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.MarshMallowPermission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.io.File;
import java.io.IOException;

public class ImageSelectorDialogFragment extends CustomDialogFragment {

    private Activity activity;
    private Button buttonCancel;
    private TextView textViewTitle;
    private SharedMethods sharedMethods;
    private DynamicsTexts dynamicsTexts;
    private ImageView imageViewFromCamera, imageViewFromGallery;
    private MarshMallowPermission marshMallowPermission;
    private OnFinishDialogListener onFinishDialogListener;
    private ViewComponetCustomAttributes viewComponetCustomAttributes;

    /**
     * Both values must be set before the dialog is created; a null attributes object is replaced
     * by a default in onCreateDialog, but the listener is called without a check.
     */
    public void initListener(ViewComponetCustomAttributes viewComponetCustomAttributes, OnFinishDialogListener onFinishDialogListener) {
        this.onFinishDialogListener = onFinishDialogListener;
        this.viewComponetCustomAttributes = viewComponetCustomAttributes;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        activity = getActivity();
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());
        marshMallowPermission = new MarshMallowPermission(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        View view;
        view = getActivity().getLayoutInflater().inflate(R.layout.fragment_dialog_image_selector, null);
        builder.setView(view);
        dynamicsTexts = new DynamicsTexts(activity);
        initUI(view);
        // Default when no attributes were given: a fresh object with the camera flag set.
        if (viewComponetCustomAttributes == null) {
            viewComponetCustomAttributes = new ViewComponetCustomAttributes();
            viewComponetCustomAttributes.setCamera(true);
        }
        if (viewComponetCustomAttributes.isGallery()) {
            imageViewFromGallery.setVisibility(View.VISIBLE);
            imageViewFromGallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without storage permission, the click only asks for it and leaves the dialog
                    // open, so the user has to tap again after granting it.
                    if (marshMallowPermission.checkPermissionForExternalStorage()) {
                        imageFromGallery();
                        // true means a picker was launched, not that an image was chosen; the
                        // image itself arrives later through the activity.
                        onFinishDialogListener.onFinish(true);
                        dismiss();
                    } else {
                        marshMallowPermission.requestPermissionForExternalStorage();
                    }
                }
            });
        } else {
            imageViewFromGallery.setVisibility(View.GONE);
        }
        if (viewComponetCustomAttributes.isCamera()) {
            imageViewFromCamera.setVisibility(View.VISIBLE);
            imageViewFromCamera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    validatePermissionsCamera();
                }
            });
        } else {
            imageViewFromCamera.setVisibility(View.GONE);
        }
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports false, so the caller can tell that no picker was started.
                onFinishDialogListener.onFinish(false);
                dismiss();
            }
        });
        //Pasa la cámara directo:
        if (viewComponetCustomAttributes.isOnlyCamera()) {
            // Runs the same permission checks as a tap on the camera icon, while the dialog is
            // still being built.
            validatePermissionsCamera();
        }
        return builder.create();
    }

    private void validatePermissionsCamera() {
        // Storage is checked before the camera, and each call asks for at most one missing
        // permission, so a user missing both grants them over two attempts.
        if (marshMallowPermission.checkPermissionForExternalStorage()) {
            if (marshMallowPermission.checkPermissionForCamera()) {
                imageFromCamera();
                onFinishDialogListener.onFinish(true);
                dismiss();
            } else {
                marshMallowPermission.requestPermissionForCamera();
            }
        } else {
            marshMallowPermission.requestPermissionForExternalStorage();
        }
    }

    private void initUI(View view) {
        textViewTitle = view.findViewById(R.id.textViewTitle);
        buttonCancel = view.findViewById(R.id.buttonCancel);
        imageViewFromCamera = view.findViewById(R.id.imageViewFromCamera);
        imageViewFromGallery = view.findViewById(R.id.imageViewFromGallery);
    }

    private void imageFromGallery() {
        // The pick intent is started through the activity, so the result is delivered there with
        // GALLERY_REQUEST rather than to this fragment.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        getActivity().startActivityForResult(intent, Cons.GALLERY_REQUEST);
    }

    private File createImageFile() throws IOException {
        long date = System.currentTimeMillis() / 1000;
        // createTempFile inserts its own unique characters between the prefix and suffix; the file
        // lives in the app's external pictures folder, and the name carries the time in whole
        // seconds.
        File file = File.createTempFile("image-rocketpin" + "-" + date, ".jpg", activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        Uri imageUri;
        // KitKat and older get a plain file URI; newer versions get a content URI from the
        // FileProvider registered under the package-name authority.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            imageUri = Uri.fromFile(file);
        } else {
            imageUri = FileProvider.getUriForFile(activity, "com.lanvaria.myseryshop492187", file);
        }
        // The URI is stored in Rocketpin so the code handling the camera result can locate the
        // file.
        Rocketpin.getInstance().setCameraUri(imageUri);
        return file;
    }

    private void imageFromCamera() {
        // When the camera flag is set, the capture intent carries no EXTRA_OUTPUT, so the camera
        // app returns only a small bitmap in the result, under CAMERA_REQUEST2.
        if (Rocketpin.getInstance().hasCameraBug(activity)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            getActivity().startActivityForResult(intent, Cons.CAMERA_REQUEST2);
        } else {
            String absolutePath = activity.getExternalFilesDir(null).getAbsolutePath();
            // The target folder is the app's external files directory plus the path held in the
            // image_url string resource.
            File file = new File(absolutePath + activity.getResources().getString(R.string.image_url));
            long date = System.currentTimeMillis() / 1000;
            // Two captures in the same second produce the same name; createNewFile then leaves the
            // existing file in place without an error.
            File file2 = new File(file, "image-rocketpin" + "-" + date + ".jpg");
            try {
                file2.getParentFile().mkdirs();
                file2.createNewFile();
            } catch (IOException e) {
                // A failure to create the file sets the camera flag, which the check below turns
                // into the capture without an output file.
                Rocketpin.getInstance().setCameraBug(true);
                Log.e("Error al crear archivo", e.getMessage());
            }
            // Checked again here, so a failure just above switches to the thumbnail path within
            // this same call.
            if (Rocketpin.getInstance().hasCameraBug(activity)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                getActivity().startActivityForResult(intent, Cons.CAMERA_REQUEST2);
            } else {
                Uri imageUri;
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
                    imageUri = Uri.fromFile(file2);
                } else {
                    imageUri = FileProvider.getUriForFile(activity, "com.lanvaria.myseryshop492187", file2);
                }
                // Grants the app's own package read and write access to the content URI.
                activity.grantUriPermission("com.lanvaria.myseryshop492187", imageUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                Rocketpin.getInstance().setCameraUri(imageUri);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // These flags pass read and write access for the URI on to whichever camera app
                // handles the intent, so that app can write the photo into the file.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                if (imageUri != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    // The value 1 is the high-quality setting for this extra.
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
                }
                // The result comes back to the activity under CAMERA_REQUEST; the photo is written
                // to the file at the stored URI rather than returned in the result data.
                activity.startActivityForResult(intent, Cons.CAMERA_REQUEST);
            }
        }
    }
}
