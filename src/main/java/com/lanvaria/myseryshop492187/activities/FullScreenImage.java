/*
 * Displays one image full screen with pinch zoom. onCreate finds the ImageView, sets translucent
 * bars, then reads the "imageUrl" extra. A missing or empty value finishes the screen at once.
 * Otherwise the image is loaded with Picasso and a PhotoViewAttacher is attached. The shared
 * callback refreshes the attacher when loading succeeds, so the zoom bounds match the loaded
 * bitmap.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoViewAttacher;

public class FullScreenImage extends AppCompatActivity {

	private Activity activity;
	private ImageView imageView;
	private PhotoViewAttacher mAttacher;
	private SharedMethods sharedMethods;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);
		this.activity = this;
		 sharedMethods = new SharedMethods(this);
		 sharedMethods.trackFabricEvent(activity.getLocalClassName());
		initUI();
		setTranslucentStatus();
		getImageUrl();
	}

	private void getImageUrl() {
		String imageUrl = "";
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			imageUrl = bundle.getString("imageUrl", "");
		}
		if (imageUrl.length() > 0) {
			loadImage(imageUrl);
		} else {
			finish();
		}
	}

	private void loadImage(String imageUrl) {
		// Paths without "http" are treated as local files
		if (imageUrl.indexOf("http") == -1) {
			Picasso.with(activity).load(new File(imageUrl)).into(imageView, attacherUpdate);
		} else {
			Picasso.with(activity).load(imageUrl).into(imageView, attacherUpdate);
		}
		// The attacher handles the zoom gestures on imageView and is created after the load has
		// already started.
		mAttacher = new PhotoViewAttacher(imageView);
	}

	private final Callback attacherUpdate = new Callback() {
		@Override
		public void onSuccess() {
			// The null check covers a success that arrives before loadImage has assigned the
			// attacher. Errors are ignored and leave the view empty.
			if (mAttacher != null) {
				mAttacher.update();
			}
		}

		@Override
		public void onError() {
		}
	};

	private void initUI() {
		imageView = (ImageView) findViewById(R.id.imageViewFullSreen);
	}

	/**
	 * Pads the root by the status and soft-button bar heights, so the image is not drawn under
	 * them once the window may extend behind both.
	 */
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			findViewById(R.id.linearLayoutBackground).setPadding(0, sharedMethods.getStatusBarHeight(), 0, sharedMethods.getSoftbuttonsbarHeight());
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
