/*
 * Binds missions to list rows that show the amount, the capitalised address, the branch name, an
 * optional air-miles badge and a distance scaled to kilometres or metres. updateItems replaces the
 * list and deleteMission shrinks it, and both redraw at once. hideItems trims that many entries
 * from the end of the displayed count. The amount background switches to a second drawable when a
 * mission flagged for pro agents is shown to a user who is not one.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class MissionsListAdapter extends ArrayAdapter<Mission> {

    private Activity activity;
    private List<Mission> missions;
    private LayoutInflater inflater;
    /**
     * Number of entries at the end of the list left out of getCount; it must not exceed the list
     * size, or the count goes negative.
     */
    private int hideItems = 0;
    private SharedMethods sharedMethods;


    public MissionsListAdapter(Activity activity, List<Mission> missions) {
        this.activity = activity;
        this.missions = missions;
        this.sharedMethods = new SharedMethods(activity);
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // getItem and getView still index the full list, so hiding trims from the end: 10 missions
        // with hideItems 3 show positions 0 to 6.
        return missions.size() - hideItems;
    }

    /**
     * Does not notify the list, so the new value takes effect at the next redraw, for example
     * after updateItems or deleteMission.
     */
    public void updateHideItems(int hideItems){
        this.hideItems = hideItems;
    }

    /**
     * Replaces the list reference rather than copying entries, then redraws; hideItems is kept as
     * it was.
     */
    public void updateItems(ArrayList<Mission> missions){
        this.missions = missions;
        notifyDataSetChanged();
    }

    @Override
    public Mission getItem(int position) {
        return missions.get(position);
    }

    /**
     * Removes the entry from the same list object the adapter was given, then redraws; position
     * must lie within that list.
     */
    public void deleteMission(int position) {
        this.missions.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_mission_list, parent, false);
            ViewHolder newHolder = new ViewHolder();
            initView(rowView, newHolder);
            rowView.setTag(newHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // The standard background is used when the user is a pro agent or the mission is not
        // flagged pro; only a pro mission shown to a non-pro user gets the secondary background.
        if(Rocketpin.getInstance().getUser(activity).isProAgent() || !missions.get(position).isProAgent()){
            holder.linearLayoutBackgroundAmount.setBackground(activity.getResources().getDrawable(R.drawable.background_level));
        }else{
            holder.linearLayoutBackgroundAmount.setBackground(activity.getResources().getDrawable(R.drawable.background_level_secondary));
        }

        holder.textViewAmount2.setText(sharedMethods.displayNumberFormat(Float.valueOf(missions.get(position).getAmount())));
        holder.textViewAddress.setText(WordUtils.capitalize(missions.get(position).getAddress().getName().toLowerCase()));
        holder.textViewBranchName.setText(missions.get(position).getHeadquarterName());
        holder.imageViewMoney.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign,15,15,R.style.DefaultScene));

        // These three views are looked up on every bind rather than in initView, and then kept in
        // the holder.
        holder.imageViewLATAM = (ImageView) rowView.findViewById(R.id.imageViewLATAM);
        holder.textViewAmountLATAM = (TextView) rowView.findViewById(R.id.textViewAmountLATAM);
        holder.linearLayoutBackgroundLATAM = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackgroundLATAM);

        // Each branch sets both visibility and text, so a recycled row never keeps the previous
        // mission's miles badge.
        if(missions.get(position).getAirMiles() > 0){
            holder.imageViewLATAM.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon,15,15,R.style.PrimaryScene));
            holder.linearLayoutBackgroundLATAM.setVisibility(View.VISIBLE);
            holder.textViewAmountLATAM.setText(Integer.toString(missions.get(position).getAirMiles()));
        }else{
            holder.linearLayoutBackgroundLATAM.setVisibility(View.GONE);
            holder.textViewAmountLATAM.setText(Integer.toString(0));
        }
        // Distance is treated as kilometres. Above 10 it shows whole km (12.6 gives 13), and from
        // 1 to 10 it shows one decimal (3.47 gives 3.5). Below 1 it shows whole metres (0.42 gives
        // 420 mts), and zero or negative leaves both fields blank. String.format uses the default
        // locale, so the decimal mark may be a comma.
        if(missions.get(position).getDistance() > 10){
            holder.textViewDistance.setText(String.format("%.0f", missions.get(position).getDistance()));
            holder.textViewDistance2.setText("km");
        }else if(missions.get(position).getDistance() >= 1){
            holder.textViewDistance.setText(String.format("%.1f", missions.get(position).getDistance()));
            holder.textViewDistance2.setText("km");
        }else if(missions.get(position).getDistance() > 0){
            holder.textViewDistance.setText(String.format("%.0f", missions.get(position).getDistance()*1000));
            holder.textViewDistance2.setText("mts");
        }else {
            holder.textViewDistance.setText("");
            holder.textViewDistance2.setText("");
        }
        return rowView;
    }

    /**
     * Looks up the views of a newly inflated row; the air-miles views are filled in getView
     * instead.
     */
    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.imageViewMoney = (ImageView) rowView.findViewById(R.id.imageViewMoney);
        viewHolder.textViewAddress = (TextView) rowView.findViewById(R.id.textViewAddress);
        viewHolder.textViewAmount2 = (TextView) rowView.findViewById(R.id.textViewAmount2);
        viewHolder.textViewBranchName = (TextView) rowView.findViewById(R.id.textViewBranchName);
        viewHolder.textViewDistance = (TextView) rowView.findViewById(R.id.textViewDistance);
        viewHolder.textViewDistance2 = (TextView) rowView.findViewById(R.id.textViewDistance2);
        viewHolder.linearLayoutBackgroundAmount = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackgroundAmount);
    }

    public static class ViewHolder {
        TextView textViewAddress, textViewAmount2, textViewBranchName, textViewDistance, textViewDistance2, textViewAmountLATAM;
        ImageView imageViewMoney, imageViewLATAM;
        LinearLayout linearLayoutBackgroundAmount, linearLayoutBackgroundLATAM;
    }
}
