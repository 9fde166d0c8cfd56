/*
 * Binds Order entries to recycled item_orders_list rows for a wallet history. The walletType given
 * to the constructor stays fixed for the adapter's life and decides whether amounts show as plain
 * numbers or as money. Each order's kind picks its icon, and its createdAt seconds become a month
 * abbreviation and a day number. getView inflates a row and caches its views through initView only
 * when none is recycled, and refreshes every view on each bind.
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
import com.lanvaria.myseryshop492187.models.Order;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class OrdersHistoryAdapter extends ArrayAdapter<Order> {
    private Activity activity;
    private LayoutInflater inflater;
    private List<Order> orders;
    private SharedMethods sharedMethods;
    /**
     * Compared with a fixed literal in getView; a null value would make that comparison throw.
     */
    private String walletType;

    public OrdersHistoryAdapter(Activity activity, String walletType, List<Order> orders) {
        this.activity = activity;
        this.orders = orders;
        this.walletType = walletType;
        sharedMethods = new SharedMethods(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Order getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Views are looked up once per inflated row and kept in the tag for recycled binds.
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.item_orders_list, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);


        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // "cash" gets the wire-transfer icon, "air_miles" the accent-styled air-miles icon, and
        // any other kind the phone-recharge icon, all drawn at 25x25; equals is called on the
        // kind, so a null kind throws.
        if(orders.get(position).getKind().equals("cash")){
            viewHolder.imageViewTransactionType.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_wire_transfer, 25,25, R.style.PrimaryScene));
        }else if(orders.get(position).getKind().equals("air_miles")){
            viewHolder.imageViewTransactionType.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 25,25, R.style.AccentScene));
        }else{
            viewHolder.imageViewTransactionType.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_phone_recharge, 25,25, R.style.PrimaryScene));
        }

        // Both branches prefix "+ "; one wallet type uses the plain number format and every other
        // type the money format.
        if(walletType.equals("latam")){
            viewHolder.textViewAmount.setText("+ " + sharedMethods.displayNumberFormat(Float.valueOf(orders.get(position).getAmount())));
        }else{
            viewHolder.textViewAmount.setText("+ " + sharedMethods.displayMoneyFormat(Float.valueOf(orders.get(position).getAmount())));

        }

        // The raw state string is shown without translation.
        viewHolder.textViewStatus.setText(orders.get(position).getState());

        // createdAt is seconds scaled to milliseconds; "MMM" gives the month abbreviation in the
        // default locale, upper-cased, and "dd" a two-digit day, so the 5th shows "05". If
        // anything here throws, the date views keep what a recycled row last showed.
        try{

            String monthName = new SimpleDateFormat("MMM").format(new Date(orders.get(position).getCreatedAt() * 1000L));
            String dayName = new SimpleDateFormat("dd").format(new Date(orders.get(position).getCreatedAt() * 1000L));
            Log.e("epoch ->", "" + orders.get(position).getCreatedAt());

            viewHolder.textViewDateMonth.setText(monthName.toUpperCase());
            viewHolder.textViewDateNumber.setText(""+dayName);


        }catch (Exception e){

        }

        return convertView;
    }


    /**
     * Holds the row's views, found once by initView.
     */
    public static class ViewHolder {

        TextView textViewAmount;
        TextView textViewStatus;
        TextView textViewDateMonth;
        TextView textViewDateNumber;
        ImageView imageViewTransactionType;
    }

    private void initView(View rowView, ViewHolder viewHolder) {

        viewHolder.textViewDateMonth  = (TextView) rowView.findViewById(R.id.textViewDateMonth);
        viewHolder.textViewDateNumber  = (TextView) rowView.findViewById(R.id.textViewDateNumber);
        viewHolder.textViewAmount  = (TextView) rowView.findViewById(R.id.textViewAmount);
        viewHolder.textViewStatus  = (TextView) rowView.findViewById(R.id.textViewStatus);
        viewHolder.imageViewTransactionType  = (ImageView) rowView.findViewById(R.id.imageViewTransactionType);

    }



}
