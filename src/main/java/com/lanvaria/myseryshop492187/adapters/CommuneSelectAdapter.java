/*
 * Feeds a list of Commune entries to a selection list, one item_view_select row per commune,
 * showing only its name. getView reuses a recycled row when one is passed in. It keeps the single
 * TextView in a ViewHolder in the row's tag, so the lookup happens once per inflated row.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Commune;

import java.util.List;

public class CommuneSelectAdapter extends BaseAdapter {

    /**
     * Kept by reference; the count, the item lookup and the row text all read it directly, so it
     * must not be null.
     */
    private List<Commune> communes;
    private Context context;
    private LayoutInflater inflater;

    //**********************************************************************************************
    public CommuneSelectAdapter(Context context, List<Commune> communes ) {
        super();
        this.context = context;
        this.communes = communes;
        // The inflater is obtained once from the given context and reused for every new row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        return communes.size();
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public Commune getItem(int i) {
        return communes.get(i);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public long getItemId(int i) {
        // Ids are positions, so the same commune gets a different id if the list order changes.
        return i;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_select, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // Only the text is set. Since the row holds nothing else, rebinding a recycled row needs
        // no other resets.
        viewHolder.textView.setText(communes.get(position).getName());

        return convertView;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initView( View rowView, ViewHolder viewHolder ) {
        viewHolder.textView = (TextView) rowView.findViewById(R.id.textView);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    public static class ViewHolder {
        /**
         * Holds the row's TextView so rebinding skips findViewById.
         */
        TextView textView;
    }
    //**********************************************************************************************
}
