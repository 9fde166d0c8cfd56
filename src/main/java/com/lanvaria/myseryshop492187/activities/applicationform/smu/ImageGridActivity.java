/*
 * Shows images in a two-column grid that starts with one placeholder entry. Tapping any cell opens
 * an image selector dialog with camera and gallery allowed. onActivityResult turns a gallery URI,
 * a stored camera URI or a camera bitmap extra into a Bitmap. The bitmap is saved to external
 * storage and uploaded with ImageUploaderThread, and a successful upload appends the built S3 URL
 * to the grid adapter.
 */
package com.lanvaria.myseryshop492187.activities.applicationform.smu;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ImageGridAdapter;
import com.lanvaria.myseryshop492187.fragments.dialogs.ImageSelectorDialogFragment;
import com.lanvaria.myseryshop492187.fragments.dialogs.OnFinishDialogListener;
import com.lanvaria.myseryshop492187.models.ImageUrl;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponetCustomAttributes;
import com.lanvaria.myseryshop492187.network.ImageUploaderThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

public class ImageGridActivity extends AppCompatActivity {

    private Activity activity;
    private GridLayoutManager mLayoutManager;
    private SharedMethods sharedMethods;
    /**
     * Stays 0 when the intent has no extras or no "categoryId" key.
     */
    private int categoryId = 0;
    private RecyclerView recyclerView;
    private ImageGridAdapter adapter;
    /**
     * Filled by getImages and handed to the adapter in setListAdapter.
     */
    private ArrayList<String> images;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);

        activity = this;
        sharedMethods = new SharedMethods(activity);

        // initUI must run before setListAdapter, which uses recyclerView.
        initUI();
        getData();
        setListAdapter();

    }

    private void initUI() {
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    private void getData() {

        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            categoryId = extras.getInt("categoryId", 0);
        }
    }

    private ArrayList<String> getImages() {
        // Replaces the field with a new list holding only "test". setListAdapter reads the field
        // rather than the return value.
        images = new ArrayList<>();
        images.add("test");
        return images;
    }

    private void setListAdapter() {

        getImages();
        mLayoutManager = new GridLayoutManager(activity, 2);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ImageGridAdapter(activity, images, new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(String item) {
                // The clicked item is ignored, so every cell opens the same dialog.
                imageDialog();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void imageDialog() {

        ViewComponetCustomAttributes viewComponetCustomAttributes = new ViewComponetCustomAttributes();
        viewComponetCustomAttributes.setCamera(true);
        viewComponetCustomAttributes.setGallery(true);
        FragmentManager fm = ((FragmentActivity) activity).getSupportFragmentManager();
        ImageSelectorDialogFragment imageSelectorDialogFragment = new ImageSelectorDialogFragment();
        // The dialog's finish callback does nothing here.
        imageSelectorDialogFragment.initListener(viewComponetCustomAttributes, new OnFinishDialogListener() {
            @Override
            public void onFinish(Object object) {
            }
        });
        imageSelectorDialogFragment.show(fm, "imagedialog");
    }

    private void uploadImages(Bitmap bitmap) {

        // The file name is "gallery-image-" plus the epoch string, and the returned value becomes
        // both the upload entry and the grid path.
        String imageName = "gallery-image-" + sharedMethods.getEpochString();
        final String image = sharedMethods.saveBitmapInExternalStorage(activity, bitmap, imageName);

        // Set Image url
        ImageUrl imageUrl = new ImageUrl();
        imageUrl.setImageUrl(image);
        // This local list hides the images field and holds only the one upload.
        ArrayList<ImageUrl> images = new ArrayList<>();
        images.add(imageUrl);

        // Make call s3
        ImageUploaderThread apiThread = new ImageUploaderThread(activity, images, new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                if (rocketpinError.ifNotError()) {
                    // Only a successful upload adds to the grid; a failed one shows nothing.
                    addImageToGrid(image);
                }
            }
        });
        apiThread.execute();

    }

    private void addImageToGrid(String image) {

        // Builds the URL as image_path, then the user's S3 bucket, then s3_images_folder, "/" and
        // the saved image value, and appends it through the adapter.
        adapter.updateImages(activity.getResources().getString(R.string.image_path) + Rocketpin.getInstance().getUser(activity).getS3FilesBucket() + activity.getResources().getString(R.string.s3_images_folder) + "/" + image);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Acts only when the first result is not denied, and only request code 3 reopens the
        // dialog; other codes are ignored.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_DENIED) {

            if (requestCode == 3) {
                imageDialog();
            }

        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Gallery pick
        if (requestCode == Cons.GALLERY_REQUEST) {

            if (resultCode == RESULT_OK) {

                // Any failure while decoding or uploading shows an error toast.
                try {
                    // A null data intent throws here and is caught below, giving the error toast.
                    Uri imageUri = data.getData();

                    // Set thumb image temp file
                    Bitmap bitmapThumb = sharedMethods.decodeUri(activity, imageUri, true);
                    uploadImages(bitmapThumb);
                } catch (Exception e) {
                    Toast.makeText(activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                }
            }

        // Camera capture saved to the stored camera uri
        } else if (requestCode == Cons.CAMERA_REQUEST) {
            if (resultCode == RESULT_OK) {

                try {
                    // The camera URI is kept in the Rocketpin singleton; when it is null the toast
                    // is shown and nothing is uploaded.
                    Uri imageUri = Rocketpin.getInstance().getCameraUri();

                    if (imageUri != null) {
                        // Set thumb image temp file
                        Bitmap bitmapThumb = sharedMethods.decodeUri(activity, imageUri, true);
                        uploadImages(bitmapThumb);
                    } else {
                        Toast.makeText(activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Clears the stored URI on failure so a later result cannot reuse it.
                    Rocketpin.getInstance().setCameraUri(null);
                    Toast.makeText(activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                }
            } else {
                // A cancelled or failed capture also clears the stored URI.
                Rocketpin.getInstance().setCameraUri(null);
            }

        // Camera capture returned as a bitmap extra
        } else if (requestCode == Cons.CAMERA_REQUEST2) {
            if (resultCode == RESULT_OK) {

                try {

                    // Set thumb image temp file
                    Bitmap bitmapThumb = (Bitmap) data.getExtras().get("data");
                    uploadImages(bitmapThumb);
                } catch (Exception e) {
                    Toast.makeText(activity, "Error al cargar imagen", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
