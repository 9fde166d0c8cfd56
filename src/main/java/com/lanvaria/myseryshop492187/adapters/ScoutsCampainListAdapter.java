/*
 * Backs a ListView of Campain entries from a caller-owned list, inflating the mission row layout
 * and caching its text views in a ViewHolder through setTag. getCount subtracts hideItems from the
 * list size, so the trailing entries can be left out of the list. deleteMission removes an entry
 * from the shared list and refreshes the view.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class ScoutsCampainListAdapter extends ArrayAdapter<Campain> {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Stored by reference, so deleteMission also changes the caller's list.
     */
    private List<Campain> campains;
    private SharedMethods sharedMethods;
    /**
     * Number of trailing entries left out of the count; it starts at 0 and nothing shown changes
     * it, so all entries are counted.
     */
    private int hideItems = 0;

    public static class ViewHolder {
        TextView textViewBranchName, textViewDistance, textViewAddress, textViewAmount2, textViewDistance2;
    }

    public ScoutsCampainListAdapter(Activity activity, List<Campain> campains) {
        super();
        this.activity = activity;

        this.campains = campains;
        sharedMethods = new SharedMethods(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // With 5 campains and hideItems 2, the count is 3 and only entries 0 to 2 are shown.
        return campains.size() - hideItems;
    }

    @Override
    public Campain getItem(int position) {
        // Indexes campains directly, so a valid position is 0 to getCount() - 1.
        return campains.get(position);
    }


    /**
     * position must be within 0..size - 1, or remove throws IndexOutOfBoundsException; entries
     * after it shift down by one, and notifyDataSetChanged redraws with the new count.
     */
    public void deleteMission(int position) {
        campains.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so after a deletion the ids of later rows change.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // The row is inflated and its holder built only when no recycled view is given; recycled
        // rows reuse the holder stored in their tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_mission_list, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            initView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        return rowView;
    }

    /**
     * Looks up the five row text views once per inflated row, so later getView calls avoid
     * findViewById.
     */
    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.textViewBranchName = (TextView) rowView.findViewById(R.id.textViewBranchName);
        viewHolder.textViewDistance = (TextView) rowView.findViewById(R.id.textViewDistance);
        viewHolder.textViewAddress = (TextView) rowView.findViewById(R.id.textViewAddress);
        viewHolder.textViewAmount2 = (TextView) rowView.findViewById(R.id.textViewAmount2);
        viewHolder.textViewDistance2 = (TextView) rowView.findViewById(R.id.textViewDistance2);
    }

}
