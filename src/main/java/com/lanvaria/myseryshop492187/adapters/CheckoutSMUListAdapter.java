/*
 * Lists SMUCategory entries for a checkout screen, showing each category name with a status that
 * depends on whether the entry has an image yet. An empty image URL gives the cancelled-mission
 * background with "Requiere Imágen" in the cancelled colour. Any other URL gives the approved
 * background with "Imágen Lista" in the approved colour. Rows are recycled through a ViewHolder
 * kept in each row's tag.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.SMUCategory;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class CheckoutSMUListAdapter extends ArrayAdapter<SMUCategory> {

    private List<SMUCategory> smuCategories;
    private Activity activity;
    private LayoutInflater inflater;
    private SharedMethods sharedMethods;
    /**
     * Subtracted from the list size in getCount so trailing entries can be left out; at 0, every
     * entry becomes a row.
     */
    private int hideItems = 0;

    //**********************************************************************************************
    public CheckoutSMUListAdapter(Activity activity, List<SMUCategory> smuCategories) {
        super();
        this.activity = activity;
        this.smuCategories = smuCategories;

        sharedMethods = new SharedMethods(activity);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        // Example: 5 categories with hideItems 2 give 3 rows at positions 0 to 2, so the last two
        // entries are never bound.
        return smuCategories.size() - hideItems;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public SMUCategory getItem(int i) {
        // Indexes the full list, so a position maps straight to an entry no matter what hideItems
        // is.
        return smuCategories.get(i);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public long getItemId(int i) {
        return i;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_checkout_smu, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Both branches set the background, text and colour, so a recycled row never keeps the
        // status of the category it showed before. The test is an exact match with the empty
        // string; a URL with any content counts as ready.
        if(smuCategories.get(position).getImageUrl().equals("")){
            viewHolder.linearLayoutBackground.setBackgroundResource(R.drawable.background_cancelled_mission);
            viewHolder.textViewPercentage.setText("Requiere Imágen");
            viewHolder.textViewPercentage.setTextColor(activity.getResources().getColor(R.color.cancelled_mission));
        }
        else{
            viewHolder.linearLayoutBackground.setBackgroundResource(R.drawable.background_approved_mission);
            viewHolder.textViewPercentage.setText("Imágen Lista");
            viewHolder.textViewPercentage.setTextColor(activity.getResources().getColor(R.color.approved_mission));
        }

        // The category name is set on every bind, after the status, so each row shows both for the
        // same entry.
        viewHolder.textViewCategory.setText(smuCategories.get(position).getCategory());

        return convertView;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initView( View rowView, ViewHolder viewHolder ) {
        // Looks up the three row views once per inflation so they can be reused while the row is
        // recycled.
        viewHolder.textViewCategory = (TextView) rowView.findViewById(R.id.textViewCategory);
        viewHolder.textViewPercentage = (TextView) rowView.findViewById(R.id.textViewPercentage);
        viewHolder.linearLayoutBackground = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackground);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    public static class ViewHolder {
        TextView textViewCategory;
        TextView textViewPercentage;
        LinearLayout linearLayoutBackground;
    }
    //**********************************************************************************************
}
