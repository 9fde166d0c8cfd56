package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.tutorials.FirstLogin;
import com.lanvaria.myseryshop492187.models.Onboarding;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

/**
 * Pager adapter for the first-run slides. Every page's button moves to the next slide; on the
 * last page it opens FirstLogin, where the user logs in or signs up.
 */
public class OnboardingSlidingAdapter extends PagerAdapter {

    private Activity activity;
    private ViewPager viewPager;
    private ArrayList<Onboarding> onboardingArrayList;
    private LayoutInflater inflater;

    public OnboardingSlidingAdapter(Activity context, ArrayList<Onboarding> onboardingArrayList, ViewPager viewPager) {
        this.activity = context;
        this.viewPager = viewPager;
        this.onboardingArrayList = onboardingArrayList;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return onboardingArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View viewItem = inflater.inflate(R.layout.item_sliding_onboarding, container, false);

        ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageViewOnboarding);
        TextView textViewTitle = (TextView) viewItem.findViewById(R.id.textViewTitle);
        TextView textViewSubTitle = (TextView) viewItem.findViewById(R.id.textViewSubTitle);
        Button buttonNext = (Button) viewItem.findViewById(R.id.buttonNext);

        if ((position + 1) == getCount()) {
            buttonNext.setText(activity.getString(R.string.start));
        } else {
            buttonNext.setText("Siguiente");
        }
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((position + 1) == getCount()) {
                    IntentManager.getInstance().goNextActivity(activity, FirstLogin.class);
                } else {
                    viewPager.setCurrentItem(position + 1);
                }
            }
        });

        textViewTitle.setText(onboardingArrayList.get(position).getTitle());
        textViewSubTitle.setText(onboardingArrayList.get(position).getSubtitle());
        // -1 means the slide has no image.
        if (onboardingArrayList.get(position).getImageResourse() != -1) {
            imageView.setImageBitmap(new SharedMethods(activity).
                    getCustomVectorDrawable(onboardingArrayList.get(position).getImageResourse(), 320, 320, R.style.DefaultScene));
        }

        container.addView(viewItem, 0);
        return viewItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
