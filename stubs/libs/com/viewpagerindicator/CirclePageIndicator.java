/*
 * Stand-in for com.viewpagerindicator.CirclePageIndicator of ViewPagerIndicator
 * (com.viewpagerindicator:library), which is published only as an apklib that Maven can't use.
 * Only the members the app calls: one circle per page of the androidx ViewPager it is given, the
 * current page's circle filled, following page changes.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

    private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float radius;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int currentPage;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    /**
     * attrs is only passed on to View here, unlike the library, which also reads the fill colour,
     * stroke and radius from XML attributes and its default style.
     */
    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 3 * getResources().getDisplayMetrics().density;
        paintStroke.setStyle(Paint.Style.STROKE);
        paintStroke.setColor(Color.LTGRAY);
        paintStroke.setStrokeWidth(getResources().getDisplayMetrics().density);
        paintFill.setStyle(Paint.Style.FILL);
        paintFill.setColor(Color.DKGRAY);
    }

    public void setFillColor(int fillColor) {
        paintFill.setColor(fillColor);
        invalidate();
    }

    public void setStrokeColor(int strokeColor) {
        paintStroke.setColor(strokeColor);
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        paintStroke.setStrokeWidth(strokeWidth);
        invalidate();
    }

    public void setRadius(float radius) {
        this.radius = radius;
        requestLayout();
        invalidate();
    }

    /**
     * The indicator listens to the pager; a listener of the caller's is given to
     * setOnPageChangeListener, which forwards the pager's events to it.
     */
    public void setViewPager(ViewPager viewPager) {
        // A pager without an adapter is accepted here and simply shows no circles, unlike the
        // library, which throws IllegalStateException.
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(this);
        currentPage = viewPager.getCurrentItem();
        requestLayout();
        invalidate();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    private int getCount() {
        return viewPager != null && viewPager.getAdapter() != null ? viewPager.getAdapter().getCount() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        float strokeWidth = paintStroke.getStrokeWidth();
        int width = (int) (getPaddingLeft() + getPaddingRight() + count * 2 * radius + Math.max(0, count - 1) * radius + 2 * strokeWidth + 1);
        int height = (int) (getPaddingTop() + getPaddingBottom() + 2 * radius + 2 * strokeWidth + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    /**
     * Circles are 3 radii apart, centred in the view.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getCount();
        if (count == 0) {
            return;
        }
        float spacing = 3 * radius;
        float rowWidth = (count - 1) * spacing;
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - rowWidth) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            float centerX = left + i * spacing;
            if (i == currentPage) {
                canvas.drawCircle(centerX, centerY, radius, paintFill);
            }
            if (paintStroke.getStrokeWidth() > 0) {
                canvas.drawCircle(centerX, centerY, radius, paintStroke);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        currentPage = position;
        invalidate();
        if (listener != null) {
            listener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null) {
            listener.onPageScrollStateChanged(state);
        }
    }
}
