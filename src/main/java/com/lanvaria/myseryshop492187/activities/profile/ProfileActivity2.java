package com.lanvaria.myseryshop492187.activities.profile;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.adapters.ViewPagerAdapter;
import com.lanvaria.myseryshop492187.fragments.BadgeFragment;
import com.lanvaria.myseryshop492187.fragments.FriendsFragment;
import com.lanvaria.myseryshop492187.fragments.RankingFragment2;
import com.lanvaria.myseryshop492187.fragments.TimeLineFragment;
import com.lanvaria.myseryshop492187.interfaces.FragmentLifeCycle;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.Cons;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.squareup.picasso.Picasso;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

import org.apache.commons.lang3.text.WordUtils;

/**
 * The user's profile, opened from the drawer header: the header shows the same picture, name,
 * level and progress as the drawer (the views share their transition names "1" to "6"), and the
 * tabs below hold the activity, badges, friends and ranking.
 */
public class ProfileActivity2 extends AppCompatActivity implements ProfileComunicator {

    private Activity activity;
    private SharedMethods sharedMethods;
    private ViewPagerAdapter viewPagerAdapter;
    private int lastPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile2);
        activity = this;
        sharedMethods = new SharedMethods(activity);
        sharedMethods.trackFabricEvent(activity.getLocalClassName());

        setActionBar();
        setHeader();
        setupViewPager();
    }

    public void setActionBar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.primary_dark)));
        getSupportActionBar().setTitle("Mi perfil");
        getSupportActionBar().setElevation(0);
    }

    /**
     * Filled the way the drawer header is, so the shared views match during the transition.
     */
    private void setHeader() {
        User user = Rocketpin.getInstance().getUser(activity);
        ImageView imageViewProfile = (ImageView) findViewById(R.id.imageViewProfile);
        TextView textViewTitle = (TextView) findViewById(R.id.textViewTitle);
        TextView textViewSubTitle = (TextView) findViewById(R.id.textViewSubTitle);
        TextView textViewLevel = (TextView) findViewById(R.id.textViewLevel);
        CircularProgressBar circularProgressBar = (CircularProgressBar) findViewById(R.id.circleProgress);

        textViewSubTitle.setText(user.isProAgent() ? "A G E N T E   P R O" : "A G E N T E");
        textViewTitle.setText(WordUtils.capitalize(user.getName().toLowerCase()));

        String imageUrl = Cons.PLACEHOLDER_URL_PROFILE;
        if (user.getImageUrl().length() > 0) {
            imageUrl = user.getImageUrl() + "&density=" + sharedMethods.getDensity();
        }
        Picasso.with(activity).load(imageUrl).error(R.drawable.profile_placeholder)
                .transform(new CircleTransform())
                .into(imageViewProfile);

        int points = 0;
        if (user.getLevel() != null) {
            textViewLevel.setText(Integer.toString(user.getLevel().getNumber()));
            points = (user.getPoints() - user.getLevel().getRequiredPoints()) / 10;
        }
        circularProgressBar.setProgressWithAnimation(points, 2500);
    }

    private void setupViewPager() {
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager());
        viewPagerAdapter.addFragment(new TimeLineFragment(), "Actividad");
        viewPagerAdapter.addFragment(new BadgeFragment(), "Medallas");
        viewPagerAdapter.addFragment(new FriendsFragment(), "Amigos");
        viewPagerAdapter.addFragment(new RankingFragment2(), "Ranking");
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // The ranking tab has no life cycle to forward.
                if (viewPagerAdapter.getItem(lastPosition) instanceof FragmentLifeCycle) {
                    ((FragmentLifeCycle) viewPagerAdapter.getItem(lastPosition)).onPauseFragment();
                }
                if (viewPagerAdapter.getItem(position) instanceof FragmentLifeCycle) {
                    ((FragmentLifeCycle) viewPagerAdapter.getItem(position)).onResumeFragment();
                }
                lastPosition = position;
            }
        });

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (int i = 0; i < viewPagerAdapter.getCount(); i++) {
            if (viewPagerAdapter.getItem(i) instanceof FragmentLifeCycle) {
                ((FragmentLifeCycle) viewPagerAdapter.getItem(i)).onFragmentResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
