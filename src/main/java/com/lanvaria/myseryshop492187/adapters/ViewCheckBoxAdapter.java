/*
 * Backs a list of check boxes, one per ViewComponentOptions, whose selected flag of 1 or 0 is the
 * true selection state. The flag lives on the option objects, not the CheckBox: callers toggle it
 * with updateCheckBox or clear it with release, and getView copies it onto the recycled CheckBox.
 * The reading methods collect keys or option objects by flag value. A flag other than 0 or 1 draws
 * unchecked but appears in neither getCheckeds nor getUncheckeds.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;

import java.util.ArrayList;
import java.util.List;

public class ViewCheckBoxAdapter extends BaseAdapter {

    private List<ViewComponentOptions> viewComponentOptionsList;
    private LayoutInflater inflater;
    private Context context;

    public ViewCheckBoxAdapter(Context context, List<ViewComponentOptions> viewComponentOptionsList) {
        this.context = context;
        this.viewComponentOptionsList = viewComponentOptionsList;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * A flag of 1 becomes 0 and any other value becomes 1, so a stray value such as 2 turns
     * checked on the first toggle.
     */
    public void updateCheckBox(int position) {
        if (viewComponentOptionsList.get(position).getSelected() == 1) {
            viewComponentOptionsList.get(position).setSelected(0);
        } else {
            viewComponentOptionsList.get(position).setSelected(1);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Returns the keys of options whose flag is exactly 1, in list order; an empty list yields an
     * empty result.
     */
    public ArrayList<String> getCheckeds(String currentKey) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (int i = 0; i < viewComponentOptionsList.size(); i++) {
            if (viewComponentOptionsList.get(i).getSelected() == 1) {
                stringArrayList.add(viewComponentOptionsList.get(i).getKey());
            }
        }
        return stringArrayList;
    }


    /**
     * Each unchecked key gets currentKey appended by string concatenation, so key "a" with
     * currentKey "_x" gives "a_x", and a null currentKey gives "anull".
     */
    public ArrayList<String> getUncheckeds(String currentKey) {
        ArrayList<String> stringArrayList = new ArrayList<>();
        for (int i = 0; i < viewComponentOptionsList.size(); i++) {
            if (viewComponentOptionsList.get(i).getSelected() == 0) {
                stringArrayList.add(viewComponentOptionsList.get(i).getKey() + currentKey );
            }
        }
        return stringArrayList;
    }


    /**
     * Clears every flag to 0 and redraws, leaving all boxes unchecked.
     */
    public void release() {
        for (int i = 0; i < viewComponentOptionsList.size(); i++) {
             viewComponentOptionsList.get(i).setSelected(0);
        }
        this.notifyDataSetChanged();
    }


    /**
     * Returns the selected option objects themselves, so changes to them affect this adapter's
     * list.
     */
    public ArrayList<ViewComponentOptions> getSelectedCheckBox(){
        ArrayList<ViewComponentOptions> checkBoxArrayList = new ArrayList<>();
        for (int i = 0; i < viewComponentOptionsList.size(); i++) {
            if(viewComponentOptionsList.get(i).getSelected() ==  1){
                checkBoxArrayList.add(viewComponentOptionsList.get(i));
            }
        }
        return checkBoxArrayList;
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        ViewHolder viewHolder;

        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_view_check_box, parent, false);
            viewHolder = new ViewHolder();
            initView(rowView, viewHolder);
            rowView.setTag(viewHolder);
        }

        viewHolder = (ViewHolder) rowView.getTag();

        // Set on every bind because a recycled CheckBox still shows the previous item's state.
        if (viewComponentOptionsList.get(position).getSelected() == 1) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        viewHolder.checkBox.setText(viewComponentOptionsList.get(position).getText());

        return rowView;
    }


    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox);
    }



    public static class ViewHolder {
        CheckBox checkBox;
    }

}
