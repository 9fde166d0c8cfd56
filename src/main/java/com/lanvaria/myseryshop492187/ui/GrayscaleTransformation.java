package com.lanvaria.myseryshop492187.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Turns the image to shades of grey, keeping its transparency.
 */
public class GrayscaleTransformation implements Transformation {

    /**
     * Takes the caller's Picasso instance; a plain grayscale loads nothing more through it.
     */
    public GrayscaleTransformation(Picasso picasso) {
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix saturation = new ColorMatrix();
        saturation.setSaturation(0f);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(saturation));
        new Canvas(result).drawBitmap(source, 0, 0, paint);
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "grayscale";
    }
}
