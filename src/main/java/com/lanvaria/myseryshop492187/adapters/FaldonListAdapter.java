/*
 * Lists Shirttail entries with a title, subtitle, category and state label, and can leave out a
 * number of trailing entries chosen by the caller. updateHideItems sets how many entries at the
 * end are left out of getCount. getView recycles rows through a ViewHolder and fills the four text
 * fields from the entry at that position, mapping the numeric state to a label.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class FaldonListAdapter extends ArrayAdapter<Shirttail> {

    private List<Shirttail> shirttailList;
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Number of entries left out from the end of the list. It must stay between 0 and the list
     * size so getCount never goes negative.
     */
    private int hideItems = 0;

    //**********************************************************************************************
    public FaldonListAdapter(Activity activity, List<Shirttail> shirttailList) {
        super();
        this.activity = activity;
        this.shirttailList = shirttailList;

        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        // Example: 8 entries with hideItems 3 give 5 rows at positions 0 to 4; entries 5, 6 and 7
        // are never bound.
        return shirttailList.size() - hideItems;
    }
    //**********************************************************************************************

    public void updateHideItems( int number ) {
        // Only stores the number; the list picks up the new count after the caller triggers a
        // redraw, for example with notifyDataSetChanged.
        hideItems = number;
    }

    //**********************************************************************************************
    @Override
    public Shirttail getItem(int i) {
        // Indexes the full list; the hidden tail is excluded only through the count.
        return shirttailList.get(i);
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
            convertView = inflater.inflate(R.layout.item_faldon_list, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        // All four fields are set on every bind, so a recycled row never shows text left over from
        // the entry it held before. For the same reason, the state branch below writes an empty
        // label instead of skipping the field.
        viewHolder.textViewTitle.setText( shirttailList.get( position ).getComunication() );
        viewHolder.textViewSubTitle.setText( shirttailList.get( position ).getDescription() );
        viewHolder.textViewBarcode.setText( shirttailList.get( position ).getCategory() );

        int state = shirttailList.get( position ).getState();

        // State 1 shows "Publicado" and state 2 shows "Interno". Any other state shows no
        // label.
        if ( state == 1 )
            viewHolder.textViewState.setText("Publicado" );
        else if ( state == 2 )
            viewHolder.textViewState.setText( "Interno" );
        else
            viewHolder.textViewState.setText( "" );

        return convertView;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initView( View rowView, ViewHolder viewHolder ) {
        // Looks up the four text views once per inflated row, for reuse while the row is recycled.
        viewHolder.textViewTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
        viewHolder.textViewSubTitle = (TextView) rowView.findViewById(R.id.textViewSubTitle);
        viewHolder.textViewBarcode = (TextView) rowView.findViewById(R.id.textViewBarcode);
        viewHolder.textViewState = (TextView) rowView.findViewById(R.id.textViewState);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    public static class ViewHolder {
        TextView textViewTitle;
        TextView textViewSubTitle;
        TextView textViewBarcode;
        TextView textViewState;
    }
    //**********************************************************************************************

}
