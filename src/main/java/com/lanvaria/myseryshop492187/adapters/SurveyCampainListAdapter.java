/*
 * Binds a ListView of Campain items, each row showing a logo, name, title, average time, reward
 * points, level, and optionally an amount and air miles. Rows are recycled with a ViewHolder kept
 * in the view's tag. Because a reused row carries the last item's visibility, getView sets the
 * visibility of every optional block on each call. hideItems is only set by its initializer here,
 * so getCount equals the list size.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SurveyCampainListAdapter extends ArrayAdapter<Campain> {


    private List<Campain> campains;
    private LayoutInflater inflater;
    private Activity activity;
    private int hideItems = 0;
    private SharedMethods sharedMethods;
    private ShowcaseView showcaseView;

    /**
     * The campaign list is kept by reference, so deleteMission also removes from the caller's
     * list.
     */
    public SurveyCampainListAdapter(Activity activity, List<Campain> campains) {
        this.activity = activity;
        this.campains = campains;
        sharedMethods = new SharedMethods(activity);
        inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return campains.size() - hideItems;
    }

    @Override
    public Campain getItem(int position) {
        // Indexes the full list, not the count reduced by hideItems.
        return campains.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift after deleteMission and are not stable per
        // campaign.
        return position;
    }


    /**
     * Removing shifts every later campaign down by one position before the list redraws.
     */
    public void deleteMission(int position) {
        campains.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        // Inflates and looks up child views only when there is no recycled row; otherwise the
        // holder is read back from the tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_survey_campain_list, parent, false);
            viewHolder = new ViewHolder();
            initView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();

        if (position == 0) {
                showCaseView(rowView);
        }

        // error() covers loads that fail later; the catch sets the placeholder when the call
        // itself throws.
        try {
             Picasso.with(activity).load(campains.get(position).getLogoUrl()).error(R.drawable.placeholder_missions).transform(new CircleTransform()).into(viewHolder.imageViewIcon);
        } catch (Exception e) {
            viewHolder.imageViewIcon.setImageResource(R.drawable.placeholder_missions);
        }

        viewHolder.imageViewTime.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clock, 20  , 20, R.style.PrimaryScene));
        viewHolder.imageViewLevel.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_level, 20 , 20, R.style.PrimaryScene));
        viewHolder.imageViewPts.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pts, 20 , 20 , R.style.PrimaryScene));

        // A positive amount shows both the amount and the time row; otherwise both are hidden.
        if(campains.get(position).getAmount() > 0){
            viewHolder.imageViewMoney.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 15, 15, R.style.DefaultScene));
            viewHolder.linearLayoutBackgroundAmount.setVisibility(View.VISIBLE);
            viewHolder.textViewAmount2.setText(sharedMethods.displayNumberFormat((float) campains.get(position).getAmount()));
            viewHolder.linearLayoutTime.setVisibility(View.VISIBLE);
        }else{
            viewHolder.linearLayoutBackgroundAmount.setVisibility(View.GONE);
            viewHolder.linearLayoutTime.setVisibility(View.GONE);
        }

        // Runs after the amount block, so miles also show the time row.
        if(campains.get(position).getAirMiles() > 0){
            // Unlike the pager cards, miles here go through displayNumberFormat, the same
            // formatting as the amount.
            viewHolder.imageViewLATAM.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 15, 15, R.style.PrimaryScene));
            viewHolder.linearLayoutBackgroundLATAM.setVisibility(View.VISIBLE);
            viewHolder.textViewLATAM.setText(sharedMethods.displayNumberFormat((float) campains.get(position).getAirMiles()));
            viewHolder.linearLayoutTime.setVisibility(View.VISIBLE);
        }else{
            // Only the miles row is hidden here; the time row keeps the visibility the amount
            // block gave it, so it shows when either value is positive.
            viewHolder.linearLayoutBackgroundLATAM.setVisibility(View.GONE);
        }

        String publicName = campains.get(position).getPublicName();
        viewHolder.TextViewName.setText(publicName);
        String title = campains.get(position).getTitle();
        viewHolder.textViewAvailable.setText(title);
        viewHolder.textViewTime.setText(Integer.toString(campains.get(position).getAverageTime()));
        viewHolder.textViewXp.setText(Integer.toString(campains.get(position).getRewardPoints()));
        // Level comes from the nested level object's number, shown as plain text like time and
        // points.
        viewHolder.textViewLevel.setText(Integer.toString(campains.get(position).getLevel().getNumber()));

        return rowView;
    }


    /**
     * Runs once per inflated row, so findViewById is not repeated on recycled rows.
     */
    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.imageViewIcon = (ImageView) rowView.findViewById(R.id.imageViewIcon);
        viewHolder.imageViewPts = (ImageView) rowView.findViewById(R.id.imageViewPts);
        viewHolder.imageViewTime = (ImageView) rowView.findViewById(R.id.imageViewTime);
        viewHolder.imageViewLevel = (ImageView) rowView.findViewById(R.id.imageViewLevel);
        viewHolder.imageViewMoney = (ImageView) rowView.findViewById(R.id.imageViewMoney);
        viewHolder.imageViewLATAM = (ImageView) rowView.findViewById(R.id.imageViewLATAM);
        viewHolder.textViewAvailable = (TextView) rowView.findViewById(R.id.textViewAvailable);
        viewHolder.TextViewName = (TextView) rowView.findViewById(R.id.TextViewName);
        viewHolder.textViewTime = (TextView) rowView.findViewById(R.id.textViewTime);
        viewHolder.textViewXp = (TextView) rowView.findViewById(R.id.textViewXp);
        viewHolder.textViewLevel = (TextView) rowView.findViewById(R.id.textViewLevel);
        viewHolder.linearLayoutTime = (LinearLayout) rowView.findViewById(R.id.linearLayoutTime);
        viewHolder.textViewAmount2 = (TextView) rowView.findViewById(R.id.textViewAmount2);
        viewHolder.textViewLATAM = (TextView) rowView.findViewById(R.id.textViewLATAM);
        viewHolder.linearLayoutBackgroundAmount = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackgroundAmount);
        viewHolder.linearLayoutBackgroundLATAM = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackgroundLATAM);
    }


    private void showCaseView(final View view) {


    }


    public void hideShowCase() {
    }

    /**
     * Holds the child views of one row, cached in the row's tag.
     */
    public static class ViewHolder {
        ImageView imageViewIcon, imageViewPts, imageViewTime, imageViewLevel, imageViewMoney, imageViewLATAM;
        TextView textViewAvailable, TextViewName, textViewTime, textViewXp, textViewLevel, textViewAmount2, textViewLATAM;
        LinearLayout linearLayoutTime, linearLayoutBackgroundAmount, linearLayoutBackgroundLATAM;
    }


}
