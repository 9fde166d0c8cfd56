/*
 * Binds PushMessage entries from a caller-supplied list to recycled item_notification_center_list
 * rows, one message per row. getView inflates a row and caches its views through initView only
 * when none is recycled, then sets title, body and a relative creation time and alternates the row
 * background by position.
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
import com.lanvaria.myseryshop492187.models.pushmessage.PushMessage;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.util.List;

public class NotificationCenterListAdapter extends ArrayAdapter<PushMessage> {
    private Activity activity;
    private List<PushMessage> notificationCenterList;
    private LayoutInflater inflater;
    private SharedMethods sharedMethods;

    public NotificationCenterListAdapter(Activity activity, List<PushMessage> notificationCenterList ) {
        this.activity = activity;
        this.notificationCenterList = notificationCenterList;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sharedMethods = new SharedMethods(activity);
    }

    @Override
    public int getCount() {
        return notificationCenterList.size();
    }

    @Override
    public PushMessage getItem(int position) {
        return notificationCenterList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflation and the initView lookups happen once per new row; the holder is kept in the
        // tag for reuse.
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.item_notification_center_list, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);

        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        viewHolder.textViewTitle.setText(notificationCenterList.get(position).getTitle());
        viewHolder.textViewBody.setText(notificationCenterList.get(position).getBody());
        // The creation value goes to displayTimeAgo as is, with no scaling here.
        viewHolder.textViewTime.setText( sharedMethods.displayTimeAgo(notificationCenterList.get(position).getCreateDate()));

        // Even positions get backgroung_light and odd ones backgroung_extra_light (0 light, 1
        // extra light, 2 light); both branches set a color because a recycled row keeps the one it
        // had.
        if( (position % 2) == 0)
        {
            viewHolder.linearLayoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.backgroung_light));
        }else{
            viewHolder.linearLayoutBackground.setBackgroundColor(activity.getResources().getColor(R.color.backgroung_extra_light));
        }
        return convertView;
    }



    /**
     * Caches the row's views so later binds skip findViewById.
     */
    public static class ViewHolder {

        private TextView textViewTitle;
        private TextView textViewBody;
        private TextView textViewTime;
        LinearLayout linearLayoutBackground;
    }

    private void initView(View rowView, ViewHolder viewHolder) {

        viewHolder.linearLayoutBackground  = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackground);
        viewHolder.textViewTitle  = (TextView) rowView.findViewById(R.id.textViewTitle);
        viewHolder.textViewBody  = (TextView) rowView.findViewById(R.id.textViewBody);
        viewHolder.textViewTime  = (TextView) rowView.findViewById(R.id.textViewTime);
    }



}
