/*
 * Shows one row per ScheduleData. Each row has a day title and a horizontal set of tappable hour
 * labels built in code from that day's ScheduleRowData list. A tap on a label reports the hour's
 * id and the row position to the listener registered through setClickListener. Rows are recycled,
 * so binding clears the labels from the previous day before adding new ones.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.ScheduleData;
import com.lanvaria.myseryshop492187.models.ScheduleRowData;

import java.util.List;

public class ScheduleRecyclerViewAdapter extends RecyclerView.Adapter<ScheduleRecyclerViewAdapter.ViewHolder> {


    private List<ScheduleData> mData;
    private LayoutInflater mInflater;

    private Context context;
    /**
     * Reassigned for each label created; it only holds the most recent label, and each click
     * listener uses its own captured rowData.
     */
    private TextView tv;

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textViewScheduleDayTitle;
        private LinearLayout linearLayoutHoursRange;


        ViewHolder(View itemView) {
            super(itemView);
            linearLayoutHoursRange = itemView.findViewById(R.id.linearLayoutHoursRange);
            textViewScheduleDayTitle = itemView.findViewById(R.id.textViewScheduleDayTitle);
        }
    }

    // data is passed into the constructor
    public ScheduleRecyclerViewAdapter(Context context, List<ScheduleData> data) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
    }

    // inflates the row layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.fragment_schedule_recycler_view_row, parent, false);
        return new ViewHolder(view);
    }

    // binds the day title and its hour ranges to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final ScheduleData dayTitleData = mData.get(position);
        holder.textViewScheduleDayTitle.setText(dayTitleData.getDayTitle());
        // Required because a recycled row still holds the previous day's labels; without this
        // call, labels from several days would pile up in one row.
        holder.linearLayoutHoursRange.removeAllViews();
        createHourTextView(holder, dayTitleData.getHoursRange(), position);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return mData.size();
    }

    private void createHourTextView(ViewHolder holder,List<ScheduleRowData> scheduleRowDataList , final int position){
        // An empty hours list leaves the container empty; the title is still shown.
        for (final ScheduleRowData rowData : scheduleRowDataList) {
            tv = new TextView(context);
            tv.setText(rowData.getTitle());
            // The view id is taken from the data, so labels in one row share an id if their data
            // ids repeat.
            tv.setId(rowData.getId());
            Drawable dr = ContextCompat.getDrawable(context,R.drawable.background_rounded_corner_primary);
            tv.setBackground(dr);
            tv.setTextColor(ContextCompat.getColor(context,R.color.backgroung));
            // setTextSize(float) uses scaled pixels, so this is 16sp; the left margin of 20 below
            // is in raw pixels.
            tv.setTextSize(16);
            android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(20, 0, 0, 0);
            tv.setLayoutParams(params);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mClickListener is read at click time, so a listener set after binding still
                    // receives taps; without one, taps do nothing.
                    if (mClickListener != null) mClickListener.onItemClick(rowData.getId(), position);
                }
            });

            holder.linearLayoutHoursRange.addView(tv);
        }
    }

    // convenience method for getting data at click position
    ScheduleData getItem(int id) {
        // Despite the parameter name, the argument is a row index into mData, not an hour id.
        return mData.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives the id of the clicked hour and the row position
    public interface ItemClickListener {
        /**
         * The first argument receives the hour's data id, not a view.
         */
        void onItemClick(int view, int position);
    }

    private ItemClickListener mClickListener;

}
