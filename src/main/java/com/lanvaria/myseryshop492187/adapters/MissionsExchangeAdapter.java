/*
 * Binds each mission to a row of an exchange list. The row shows the reward earned, the mission's
 * name in capitals, its address name in lower case, and the day and month of its last update. The
 * wallet type given to the constructor decides which reward is shown: air miles for "latam" and
 * the money amount for any other value.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class MissionsExchangeAdapter extends ArrayAdapter<Mission> {

    private Activity activity;
    private SharedMethods sharedMethods;
    private LayoutInflater inflater;
    private List<Mission> missions;
    /**
     * Compared with "latam" on every bind, so it must not be null.
     */
    private String walletType;

    public MissionsExchangeAdapter(Activity activity, String walletType,List<Mission> missions) {
        this.activity = activity;
        this.walletType = walletType;
        this.missions = missions;
        this.sharedMethods = new SharedMethods(activity);
        this.inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return missions.size();
    }

    @Override
    public Mission getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // Views are looked up only when a row is inflated; recycled rows reuse the holder kept in
        // their tag.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.item_missions_exchange_list, parent, false);
            ViewHolder newHolder = new ViewHolder();
            initView(rowView, newHolder);
            rowView.setTag(newHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();

        // Only the exact, case-sensitive string "latam" selects air miles with number formatting;
        // any other type shows the amount with money formatting, and both are prefixed with "+ ".
        if(walletType.equals("latam"))
            holder.textViewAmount.setText("+ " + sharedMethods.displayNumberFormat(Float.valueOf(missions.get(position).getAirMiles())));
        else
            holder.textViewAmount.setText("+ " + sharedMethods.displayMoneyFormat(Float.valueOf(missions.get(position).getAmount())));
        holder.textViewMissionName.setText(missions.get(position).getPublicName().toUpperCase());
        String addressName = missions.get(position).getAddress().getName().toLowerCase();
        holder.textViewAddressName.setText(addressName);
        // getUpdatedAt holds seconds, and multiplying by 1000L makes a long millisecond value. The
        // MMM pattern gives the short month name in the default locale and dd gives the
        // zero-padded day, such as "05". The variable named year therefore holds the month, and
        // month holds the day. Any exception in this block leaves both date views as they were.
        try{
            SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("MMM");
            String year = simpleDateFormatMonth.format(new Date(missions.get(position).getUpdatedAt() * 1000L));
            SimpleDateFormat simpleDateFormatDayMonth = new SimpleDateFormat("dd");
            String month = simpleDateFormatDayMonth.format(new Date(missions.get(position).getUpdatedAt() * 1000L));
            Log.e("epoch ->",missions.get(position).getUpdatedAt()+"");
            holder.textViewDateMonth.setText(year.toUpperCase());
            holder.textViewDateNumber.setText(month+"");
        }catch(Exception e){

        }

        return rowView;
    }

    /**
     * Runs once per inflated row and stores each view in the holder.
     */
    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.textViewDateMonth = (TextView) rowView.findViewById(R.id.textViewDateMonth);
        viewHolder.textViewDateNumber = (TextView) rowView.findViewById(R.id.textViewDateNumber);
        viewHolder.textViewAmount = (TextView) rowView.findViewById(R.id.textViewAmount);
        viewHolder.textViewMissionName = (TextView) rowView.findViewById(R.id.textViewMissionName);
        viewHolder.textViewAddressName = (TextView) rowView.findViewById(R.id.textViewAddressName);
        viewHolder.imageViewTransactionType = (ImageView) rowView.findViewById(R.id.imageViewTransactionType);
    }

    public static class ViewHolder {
        TextView textViewDateMonth, textViewDateNumber, textViewAmount, textViewMissionName, textViewAddressName;
        ImageView imageViewTransactionType;
    }
}
