/*
 * Stand-in for com.willy.ratingbar.RotationRatingBar of SimpleRatingBar
 * (com.github.ome450901:SimpleRatingBar), which is served only by JitPack, not reachable here.
 * Only the members the app calls: a row of five stars drawn from the empty and filled drawables
 * it is given, as many filled as the rating.
 */
package com.willy.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

public class RotationRatingBar extends View {

    private static final int NUM_STARS = 5;

    private Drawable emptyDrawable;
    private Drawable filledDrawable;
    private int starPadding;
    private float rating;

    public RotationRatingBar(Context context) {
        this(context, null);
    }

    public RotationRatingBar(Context context, AttributeSet attrs) {
        // Unlike the library, this stub ignores the XML attributes in attrs, such as star count or
        // drawables; it starts with no drawables, zero padding and rating 0.
        super(context, attrs);
    }

    /**
     * Space in pixels on each side of every star.
     */
    public void setStarPadding(int starPadding) {
        this.starPadding = starPadding;
        requestLayout();
        invalidate();
    }

    public void setEmptyDrawableRes(int drawableRes) {
        emptyDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setFilledDrawableRes(int drawableRes) {
        filledDrawable = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setRating(float rating) {
        this.rating = rating;
        // The library animates a star rotation when the rating changes; this stub only redraws.
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int starSize = (int) (32 * getResources().getDisplayMetrics().density);
        int width = getPaddingLeft() + getPaddingRight() + NUM_STARS * (starSize + 2 * starPadding);
        int height = getPaddingTop() + getPaddingBottom() + starSize;
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int starSize = Math.min(availableHeight, availableWidth / NUM_STARS - 2 * starPadding);
        if (starSize <= 0) {
            return;
        }
        // The rating is rounded to whole stars, unlike the library, which can fill part of a star.
        int filled = Math.round(rating);
        int rowWidth = NUM_STARS * (starSize + 2 * starPadding);
        int left = getPaddingLeft() + (availableWidth - rowWidth) / 2 + starPadding;
        int top = getPaddingTop() + (availableHeight - starSize) / 2;
        for (int i = 0; i < NUM_STARS; i++) {
            Drawable star = i < filled ? filledDrawable : emptyDrawable;
            if (star != null) {
                star.setBounds(left, top, left + starSize, top + starSize);
                star.draw(canvas);
            }
            left += starSize + 2 * starPadding;
        }
    }
}
