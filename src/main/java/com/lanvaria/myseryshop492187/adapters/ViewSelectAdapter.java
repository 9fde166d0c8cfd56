/*
 * Supplies one plain text row per ViewComponentOptions item, showing each item's text, for a
 * selection list. Unlike the radio button adapter it keeps no selection state, so a caller finds
 * the chosen item with getItem at the clicked position.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;

import java.util.List;

public class ViewSelectAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Held by reference, so later changes to the caller's list appear once notifyDataSetChanged is
     * called.
     */
    private List<ViewComponentOptions> viewComponentOptionsList;

    public static class ViewHolder {
        TextView textView;
    }

    public ViewSelectAdapter(Context context, List<ViewComponentOptions> viewComponentOptionsList) {
        this.context = context;
        this.viewComponentOptionsList = viewComponentOptionsList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return viewComponentOptionsList.size();
    }

    @Override
    public ViewComponentOptions getItem(int position) {
        return viewComponentOptionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id follows the position, not the item, if the
        // list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The TextView is inflated and cached in the tag only when no recycled row is offered; the
        // text is reset on every call so a reused row shows the current item.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_select, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder;
        viewHolder = (ViewHolder)convertView.getTag();
        viewHolder.textView.setText(viewComponentOptionsList.get(position).getText());

        return convertView;
    }

    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.textView = rowView.findViewById(R.id.textView);
    }
}
