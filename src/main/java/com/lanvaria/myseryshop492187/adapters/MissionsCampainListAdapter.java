/*
 * Binds each campaign group to a list row that shows the campaign's title, public name, time,
 * reward points and level, plus a horizontally paged strip of its missions. Every row shares the
 * last location passed to updateLocation. When a location is present, setViewPagerAdapter uses it
 * to fill in each mission's distance, sort the missions and pick a starting index for the mission
 * pager. A tap on the row passes that location, together with the campaign id, to IntentManager to
 * open that campaign's mission list. Without a location, missions keep their order and no
 * distances are computed here.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Commune;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.MissionsByCampain;
import com.lanvaria.myseryshop492187.models.comparator.MissionDistanceComparator;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import java.util.Collections;
import java.util.List;

public class MissionsCampainListAdapter extends ArrayAdapter<MissionsByCampain> {

    private Activity activity;
    private SharedMethods sharedMethods;
    private LayoutInflater inflater;
    private List<MissionsByCampain> missionsByCampains;
    /**
     * Null until updateLocation is called; while null, distances are not computed and a null
     * location is passed on when a row is tapped.
     */
    private Location location = null;

    public MissionsCampainListAdapter(Activity activity, List<MissionsByCampain> missionsByCampains) {
        this.activity = activity;
        this.missionsByCampains = missionsByCampains;
        this.sharedMethods = new SharedMethods(activity);
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the new fix and redraws the visible rows, so every mission pager is rebuilt with
     * distances measured from it.
     */
    public void updateLocation(Location location) {
        this.location = location;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return missionsByCampains.size();
    }

    @Override
    public MissionsByCampain getItem(int position) {
        return missionsByCampains.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so an id does not stay with a campaign when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Only a newly inflated row has its views looked up; a recycled row reuses the holder
        // stored in its tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_mission_campain_list, parent, false);
            ViewHolder newHolder = new ViewHolder();
            initView(rowView, newHolder);
            rowView.setTag(newHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();
        // Every value is set again on each call, because a recycled row still carries the previous
        // campaign's content.
        holder.linearLayoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.primary_text_light));

        String title = missionsByCampains.get(position).getCampain().getTitle();
        holder.textViewAvailable.setText(title);
        holder.textViewTime.setText(Integer.toString(missionsByCampains.get(position).getCampain().getAverageTime()));
        holder.textViewXp.setText(Integer.toString(missionsByCampains.get(position).getCampain().getRewardPoints()));
        String publicName = missionsByCampains.get(position).getCampain().getPublicName();
        holder.TextViewName.setText(publicName);
        holder.textViewLevel.setText(Integer.toString(missionsByCampains.get(position).getCampain().getLevel().getNumber()));

        // A new pager adapter is built on every bind, so distances and sorting are redone whenever
        // the row is drawn.
        setViewPagerAdapter(position, holder.viewPager, rowView);
        // With clipping off and 30 and 80 pixels of side padding, parts of the neighbouring pages
        // show beside the current one, 10 pixels apart.
        holder.viewPager.setClipToPadding(false);
        holder.viewPager.setPadding(30, 0, 80, 0);
        holder.viewPager.setPageMargin(10);

        holder.imageViewTime.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clock,20,20,R.style.PrimaryScene));
        holder.imageViewLevel.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_level,20,20,R.style.PrimaryScene));
        holder.imageViewPts.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pts,20,20,R.style.PrimaryScene));

        // The listener is replaced on each bind and captures this call's position, so a recycled
        // row opens the campaign it currently shows.
        holder.relativeLayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goMissionsList(missionsByCampains.get(position),holder);
            }
        });

        // Picasso shows the placeholder when loading fails later on; the catch covers exceptions
        // thrown while the request is set up and sets the same placeholder at once.
        try {
            Picasso.with(activity).load(missionsByCampains.get(position).getCampain().getLogoUrl())
                    .error(R.drawable.placeholder_missions)
                    .transform(new CircleTransform())
                    .into(holder.imageViewIcon);
        } catch (Exception e) {
            holder.imageViewIcon.setImageResource(R.drawable.placeholder_missions);
        }

        return rowView;
    }

    /**
     * Opens the mission list of the tapped campaign, using shared-element transitions on newer API
     * levels; a null group shows an error toast instead.
     */
    private void goMissionsList(MissionsByCampain missionsByCampain,ViewHolder holder) {
        if (missionsByCampain != null) {
            // The comparison is strict, so API 21 itself takes the plain branch without transition
            // options.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                // For the icon, title, level, time and points views to animate across, each
                // transition name paired below must match the name on the corresponding view in
                // the screen being opened.
                holder.viewMissionIconPreview.setTransitionName("1");
                holder.viewMissionTitlePreview.setTransitionName("3");
                holder.viewLevelIcon.setTransitionName("5");
                holder.viewTimeIcon.setTransitionName("6");
                holder.viewPointsIcon.setTransitionName("7");
                Pair pair1 = Pair.create(holder.viewMissionIconPreview,holder.viewMissionIconPreview.getTransitionName());
                Pair pair2 = Pair.create(holder.viewMissionTitlePreview,holder.viewMissionTitlePreview.getTransitionName());
                Pair pair3 = Pair.create(holder.viewLevelIcon,holder.viewLevelIcon.getTransitionName());
                Pair pair4 = Pair.create(holder.viewTimeIcon,holder.viewTimeIcon.getTransitionName());
                Pair pair5 = Pair.create(holder.viewPointsIcon,holder.viewPointsIcon.getTransitionName());

                ActivityOptionsCompat optionsCompat = ActivityOptionsCompat.makeSceneTransitionAnimation(activity,pair1,pair2,pair3,pair4,pair5);
                IntentManager.getInstance().goMissionsList(activity,missionsByCampain.getCampain().getId(),optionsCompat,location);
            }else {
                IntentManager.getInstance().goMissionsList(activity,missionsByCampain.getCampain().getId(),null,location);
            }
        }else{
            Toast.makeText(activity,"Ha ocurrido un error",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The five preview fields point to the same views as the name, icon, level, time and points
     * fields, typed as plain View for the transition pairs.
     */
    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.viewPager = (ViewPager) rowView.findViewById(R.id.viewPager);
        viewHolder.imageViewIcon = (ImageView) rowView.findViewById(R.id.imageViewIcon);
        viewHolder.textViewAvailable = (TextView) rowView.findViewById(R.id.textViewAvailable);
        viewHolder.textViewTime = (TextView) rowView.findViewById(R.id.textViewTime);
        viewHolder.textViewXp = (TextView) rowView.findViewById(R.id.textViewXp);
        viewHolder.TextViewName = (TextView) rowView.findViewById(R.id.TextViewName);
        viewHolder.textViewLevel = (TextView) rowView.findViewById(R.id.textViewLevel);
        viewHolder.relativeLayoutBackground = (RelativeLayout) rowView.findViewById(R.id.relativeLayoutBackground);
        viewHolder.linearLayoutBackground = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackground);
        viewHolder.imageViewPts = (ImageView) rowView.findViewById(R.id.imageViewPts);
        viewHolder.imageViewTime = (ImageView) rowView.findViewById(R.id.imageViewTime);
        viewHolder.imageViewLevel = (ImageView) rowView.findViewById(R.id.imageViewLevel);
        viewHolder.viewMissionTitlePreview = rowView.findViewById(R.id.TextViewName);
        viewHolder.viewMissionIconPreview = rowView.findViewById(R.id.imageViewIcon);
        viewHolder.viewLevelIcon = rowView.findViewById(R.id.imageViewLevel);
        viewHolder.viewTimeIcon = rowView.findViewById(R.id.imageViewTime);
        viewHolder.viewPointsIcon = rowView.findViewById(R.id.imageViewPts);
    }

    /**
     * Fills in mission distances, sorts the missions and picks a start index, then installs a new
     * SlidingMissionsAdapter with that index and the row's shared views.
     */
    private void setViewPagerAdapter(final int position, final ViewPager viewPager, View rowView) {
        int idx = 0;
        List<Mission> missions = missionsByCampains.get(position).getMissions();
        // idx counts the missions whose whole-kilometre distance exceeds the user commune's radio
        // divided by 1000; missions with zero latitude are skipped, keep their stored distance and
        // are not counted.
        if(location != null) {
            Commune user_commune = Rocketpin.getInstance().getUser(activity).getCommune();
            for (int j = 0; j < missions.size(); j++) {
                if(missions.get(j).getAddress().getLatitude() != 0) {
                    Location destinityLoc = new Location("");
                    destinityLoc.setLatitude(missions.get(j).getAddress().getLatitude());
                    destinityLoc.setLongitude(missions.get(j).getAddress().getLongitude());
                    // distanceTo yields metres, so dist is in kilometres; for example 2500 m gives
                    // 2.5.
                    float dist = location.distanceTo(destinityLoc) / 1000;
                    missions.get(j).setDistance(dist);
                    // The cast truncates, so with a radio of 3000 a mission 3.9 away is not
                    // counted, while one 4.1 away is.
                    if ((int) dist > (user_commune.getRadio() / 1000))
                        idx++;
                }
            }
            // Sorts the list held by the group in place, so the new order stays with that group
            // for later binds.
            Collections.sort(missions, new MissionDistanceComparator());
        }
        // Keeps at least three missions from idx to the end when the list has them: with 5
        // missions and idx 4, idx becomes 2; with 2 missions it becomes 0.
        if(missions.size() - idx < 3){
            if(missions.size() < 3)
                idx = 0;
            else
                idx = missions.size() - 3;
        }

        // These lookups return the same views that the holder's preview fields hold.
        View viewMissionIconPreview = rowView.findViewById(R.id.imageViewIcon);
        View viewMissionTitlePreview = rowView.findViewById(R.id.TextViewName);
        View viewLevelIcon = rowView.findViewById(R.id.imageViewLevel);
        View viewTimeIcon = rowView.findViewById(R.id.imageViewTime);
        View viewPointsIcon = rowView.findViewById(R.id.imageViewPts);

        viewPager.setAdapter(new SlidingMissionsAdapter(activity,
                missions,idx, viewMissionIconPreview,viewMissionTitlePreview,viewLevelIcon,viewTimeIcon,viewPointsIcon));

    }

    /**
     * Caches a row's views; the preview fields alias views already held in the typed fields.
     */
    public static class ViewHolder {
        TextView textViewLevel, TextViewName, textViewTime, textViewAvailable, textViewXp, textViewShowMore;
        ViewPager viewPager;
        RelativeLayout relativeLayoutBackground;
        LinearLayout linearLayoutBackground;
        ImageView imageViewIcon, imageViewPts,imageViewTime,imageViewLevel;
        View viewMissionTitlePreview, viewMissionIconPreview, viewLevelIcon, viewTimeIcon, viewPointsIcon;
    }
}
