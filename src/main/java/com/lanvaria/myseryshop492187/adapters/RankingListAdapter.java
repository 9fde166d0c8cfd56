/*
 * Lists Ranking rows with a view holder pattern: each row shows only the ranking's position number
 * as text. Rows are inflated once, given a cached ViewHolder through setTag, and reused by
 * ListView on later calls. The count and item lookups read the list passed to the constructor
 * directly.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Ranking;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class RankingListAdapter extends ArrayAdapter<Ranking> {

    /**
     * Cached per row view through setTag; initView fills textViewRanking, and getView reads only
     * that field.
     */
    public static class ViewHolder {
        TextView textViewRanking;
        ImageView imageViewTime,imageViewPts,imageViewLevel,imageViewIcon;
    }

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Stored by reference, so changes made by the caller show up after the list view refreshes.
     */
    private List<Ranking> rankings;
    private SharedMethods sharedMethods;

    public RankingListAdapter(Activity activity,List<Ranking> rankings) {
        super();
        this.activity = activity;
        this.rankings = rankings;
        sharedMethods = new SharedMethods(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return rankings.size();
    }

    @Override
    public Ranking getItem(int position) {
        // getItem(n) returns rankings[n], so its valid range is 0..size - 1. getView indexes
        // rankings by position directly.
        return rankings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A null convertView means no recycled row is available; the holder is built once here and
        // found again through getTag on reuse.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_ranking, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            initView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        }

        final ViewHolder holder = (ViewHolder) rowView.getTag();

        // getPosition() is the rank stored in the model, not the adapter position;
        // Integer.toString turns it into text.
        holder.textViewRanking.setText(Integer.toString(rankings.get(position).getPosition()));

        return rowView;
    }

    private void initView(View rowView,ViewHolder viewHolder){
        viewHolder.textViewRanking = (TextView) rowView.findViewById(R.id.textViewRanking);
    }

}
