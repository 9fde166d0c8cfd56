/*
 * Shows a list of Country entries, each row with a name and a flag image that Picasso loads from
 * the country's logo URL. getView recycles rows through a ViewHolder in the view tag, sets the
 * name, then starts the image request. If the download fails, Picasso shows placeholder_missions.
 * If building the request throws, the same placeholder is set directly.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CountryListAdapter extends BaseAdapter {

    /**
     * Kept by reference and read on every count, item and row request.
     */
    private List<Country> countries;
    private Activity activity;
    private LayoutInflater inflater;
    private SharedMethods sharedMethods;

    //**********************************************************************************************
    public CountryListAdapter(Activity activity, List<Country> countries) {
        super();
        this.activity = activity;
        this.countries = countries;

        sharedMethods = new SharedMethods(activity);

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        return countries.size();
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public Country getItem(int i) {
        return countries.get(i);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public long getItemId(int i) {
        // Row ids are positions, not country identifiers, so they shift when the list changes
        // order.
        return i;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is passed; the holder saves the two
        // findViewById calls each time the row is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_country, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.textViewCountryName.setText(countries.get(position).getName());

        // Picasso's into on a recycled ImageView replaces any earlier request for that view, so a
        // slow flag for a previous country does not land on this row.
        try {
            Picasso.with(activity)
                    .load(countries.get(position).getLogoUrl())
                    .error(R.drawable.placeholder_missions)
                    .into(viewHolder.imageViewFlag);
        }
        catch (Exception e){
            // Fallback for exceptions thrown while the request is being built; errors during
            // loading are covered by the error drawable.
            viewHolder.imageViewFlag.setImageResource(R.drawable.placeholder_missions);
        }

        return convertView;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initView( View rowView, ViewHolder viewHolder ) {
        viewHolder.imageViewFlag = (ImageView) rowView.findViewById(R.id.imageViewFlag);
        viewHolder.textViewCountryName = (TextView) rowView.findViewById(R.id.textViewCountryName);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    public static class ViewHolder {
        ImageView imageViewFlag;
        TextView textViewCountryName;
    }
    //**********************************************************************************************
}
