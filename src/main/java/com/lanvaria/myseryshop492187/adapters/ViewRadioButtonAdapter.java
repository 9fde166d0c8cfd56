/*
 * Backs a list of radio buttons with ViewComponentOptions items, where each item's selected flag
 * (1 for checked, 0 otherwise) is the only record of which row is checked. Callers change the
 * selection through setRadioButton or release. Both rewrite the flags and call
 * notifyDataSetChanged, so getView redraws every row from them, and getRadioButtonSelected reads
 * the flags back.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;

import java.util.List;

public class ViewRadioButtonAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * The caller's list is stored by reference and the adapter writes selected flags straight into
     * its objects, so the caller sees each selection change.
     */
    private List<ViewComponentOptions> viewComponentOptionsList;

    public static class ViewHolder {
        RadioButton radioButton;
    }

    public ViewRadioButtonAdapter(Context context, List<ViewComponentOptions> viewComponentOptionsList) {
        this.context = context;
        this.viewComponentOptionsList = viewComponentOptionsList;
        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return viewComponentOptionsList.size();
    }

    /**
     * Sets every flag to 0 so no row shows as checked; on an empty list it only triggers a redraw.
     */
    public void release(){
        for (int index = 0; index < viewComponentOptionsList.size(); index++){
            viewComponentOptionsList.get(index).setSelected(0);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Makes position the only item flagged 1 and clears all others, e.g. position 2 in a four-item
     * list gives flags 0,0,1,0; a position outside 0..size-1 clears every flag.
     */
    public void setRadioButton(int position){
        for (int index = 0; index < viewComponentOptionsList.size(); index++){
            if (index == position){
                viewComponentOptionsList.get(index).setSelected(1);
            }
            else {
                viewComponentOptionsList.get(index).setSelected(0);
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * Scans the whole list and keeps overwriting response, so if several flags are 1 the last one
     * wins; returns null when none is set or the list is empty.
     */
    public ViewComponentOptions getRadioButtonSelected(){
        ViewComponentOptions response = null;
        for (int index = 0; index < viewComponentOptionsList.size(); index++){
            if (viewComponentOptionsList.get(index).getSelected() == 1){
                response = viewComponentOptionsList.get(index);
            }
        }

        return response;
    }

    @Override
    public ViewComponentOptions getItem(int position) {
        return viewComponentOptionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its ViewHolder in its tag, so inflation and the
        // RadioButton lookup happen only for new rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_radio_button, parent, false);

            ViewHolder viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }

        ViewHolder viewHolder;
        viewHolder = (ViewHolder)convertView.getTag();

        // Both branches set the checked state because a recycled row still shows the state of the
        // item it displayed before.
        if (viewComponentOptionsList.get(position).getSelected() == 1) {
            viewHolder.radioButton.setChecked(true);
        }
        else {
            viewHolder.radioButton.setChecked(false);
        }

        viewHolder.radioButton.setText(viewComponentOptionsList.get(position).getText());

        return convertView;
    }

    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.radioButton = rowView.findViewById(R.id.radioButton);
    }
}
