/*
 * Supplies the ".jpg" extension and the image_url folder resource, so createFile("a") resolves to
 * a.jpg in the photo folder.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.Activity;

import com.lanvaria.myseryshop492187.R;

/**
 * File utilities for photos, in the same folder SharedMethods.saveBitmapInExternalStorage writes.
 */
public class ImageUtils extends AbstractFileUtils {

    /**
     * Matches the extension SharedMethods uses, so getFile finds the names it returns.
     */
    private static final String IMAGE_EXTENSION = ".jpg";

    public ImageUtils(Activity origin) {
        super(origin);
    }

    @Override
    public String getExtension() {
        return IMAGE_EXTENSION;
    }

    @Override
    public int getPathId() {
        return R.string.image_url;
    }
}
