/*
 * Binds each Mission in a caller-supplied list to a recycled item_my_mission_list row. getView
 * inflates a row only when none is recycled and caches its child views in a ViewHolder through
 * initView. On every call it refills the row from the mission: image, a status badge from
 * getMissionStatus, title lines, amount and air-miles boxes, a distance or relative-time label, a
 * countdown from calculateCounter and an optional schedule line. Rows are reused, so every
 * optional view is shown or hidden on each bind and nothing carries over from the mission the row
 * showed before. The adapter keeps the list reference it was given, so later changes the caller
 * makes to that list are what getCount and getView read.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class MyMissionsListAdapter extends ArrayAdapter<Mission> {
    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Subtracted from the list size in getCount; it starts at 0, so by default every mission is
     * counted.
     */
    private int hideItems = 0;
    private List<Mission> missions;
    private SharedMethods sharedMethods;

    public MyMissionsListAdapter(Activity activity, List<Mission> missions) {
        this.activity = activity;
        this.missions = missions;
        sharedMethods = new SharedMethods(activity);
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return missions.size() - hideItems;
    }

    @Override
    public Mission getItem(int position) {
        return missions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id follows the slot, not the mission, when the list
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A row is inflated only when the list has none to recycle; initView runs once per
        // inflated row and the holder rides on the view's tag, so later binds skip the lookups.
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.item_my_mission_list, parent, false);
            final ViewHolder viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);

        }

        final ViewHolder viewHolder = (ViewHolder) convertView.getTag();

        // Cleared first so a recycled row does not keep a previous mission's error icon; it is set
        // again only when the mission's image error carries at least one URL.
        viewHolder.imageViewError.setImageDrawable(null);
        if(missions.get(position).getImageError() != null)
        {
            if(missions.get(position).getImageError().getImagesUrls().size() > 0){
                try{
                    viewHolder.imageViewError.setImageResource(R.drawable.ic_error);
                }catch (Exception e){

                }
            }
        }


        // Starts the rounded mission image with the placeholder on failure; both branches below
        // load into the same view again, and Picasso keeps only the newest request for a target.
        Picasso.with(activity)
                .load(missions.get(position).getImageUrl())
                .error(R.drawable.placeholder_missions)
                .transform(new CircleTransform())
                .into(viewHolder.imageView);

        // Cancelled missions get a grey amount box and the secondary_text resource in place of the
        // photo; other states restore the background_level drawable, which a recycled row may have
        // lost to the grey color.
        if(missions.get(position).getState().equals("cancelled")){
            viewHolder.linearLayoutBackgroundAmount.setBackgroundColor(activity.getResources().getColor(R.color.secondary_text));
            try{
                Picasso.with(activity)
                        .load(R.color.secondary_text)
                        .error(R.drawable.placeholder_missions)
                        .transform(new CircleTransform())
                        .into(viewHolder.imageView);
            }catch (Exception e){
                // Falls back to the placeholder if building the request throws.
                viewHolder.imageView.setImageResource(R.drawable.placeholder_missions);
            }



        }else {
            try{
                Picasso.with(activity)
                        .load(missions.get(position).getImageUrl())
                        .error(R.drawable.placeholder_missions)
                        .transform(new CircleTransform())
                        .into(viewHolder.imageView);
            }catch (Exception e){
                // Same fallback for the normal image load.
                viewHolder.imageView.setImageResource(R.drawable.placeholder_missions);
            }
            viewHolder.linearLayoutBackgroundAmount.setBackgroundResource(R.drawable.background_level);
        }

        // getMissionStatus both returns the label and recolors the badge as a side effect.
        viewHolder.textViewStatus.setText(getMissionStatus(viewHolder.textViewStatus, missions.get(position).getState()));
        if(missions.get(position).isPrioritary())
            viewHolder.textViewPriority.setVisibility(View.VISIBLE);
        else
            viewHolder.textViewPriority.setVisibility(View.GONE);

        // Survey campaigns show title and public name; any other type shows the address name
        // lower-cased and then word-capitalized, e.g. "MAIN STREET 5" becomes "Main Street 5",
        // next to the headquarter name.
        if(missions.get(position).getCampainType().equals("survey")){
            viewHolder.textViewAddress.setText(missions.get(position).getTitle());
            viewHolder.textViewBranchName.setText(missions.get(position).getPublicName());

        }else{
            viewHolder.textViewAddress.setText(WordUtils.capitalize(missions.get(position).getAddress().getName().toLowerCase()));
            viewHolder.textViewBranchName.setText(missions.get(position).getHeadquarterName());
        }


        // A positive amount shows the formatted value with a 15x15 currency icon; zero or less
        // hides the whole box, including the background set above.
        if(missions.get(position).getAmount() > 0){
            viewHolder.textViewAmount2.setText(sharedMethods.displayNumberFormat(Float.valueOf(missions.get(position).getAmount())));
            viewHolder.imageViewMoney.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 15,15, R.style.DefaultScene));
            viewHolder.linearLayoutBackgroundAmount.setVisibility(View.VISIBLE);

        }else{
            viewHolder.linearLayoutBackgroundAmount.setVisibility(View.GONE);

        }

        viewHolder.imageViewDistance.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pin2, 15,15, R.style.PrimaryScene));


        // Same pattern for air miles; the count is reset to "0" even when hidden, so a recycled
        // row carries no old value.
        if(missions.get(position).getAirMiles() > 0){
            viewHolder.imageViewLATAM.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 15,15, R.style.PrimaryScene));
            viewHolder.linearLayoutBackgroundLATAM.setVisibility(View.VISIBLE);
            viewHolder.textViewAmountLATAM.setText(Integer.toString(missions.get(position).getAirMiles()));
        }else{
            viewHolder.linearLayoutBackgroundLATAM.setVisibility(View.GONE);
            viewHolder.textViewAmountLATAM.setText(Integer.toString(0));
        }

        // Distance is in kilometres: above 10 it is rounded to whole km (12.4 gives "12 km"), from
        // 1 to 10 it keeps one decimal (3.46 gives "3.5 km", exactly 10 gives "10.0 km"), and
        // below 1 it turns into metres (0.4 gives "400 mts"); String.format uses the default
        // locale, so the decimal separator may be a comma.
        if( missions.get(position).getDistance() > 10) //visible y km
        {
            viewHolder.imageViewDistance.setVisibility(View.VISIBLE);
            viewHolder.textViewDistance.setText(String.format("%.0f", missions.get(position).getDistance()) + " km" );
        }else if(missions.get(position).getDistance() >= 1) //visible y km con un decimal
        {
            viewHolder.imageViewDistance.setVisibility(View.VISIBLE);
            viewHolder.textViewDistance.setText(String.format("%.1f", missions.get(position).getDistance()) + " km" );
        }
        else if(missions.get(position).getDistance() > 0) //visible y mts
        {
            viewHolder.imageViewDistance.setVisibility(View.VISIBLE);
            viewHolder.textViewDistance.setText(String.format("%.0f", missions.get(position).getDistance() * 1000  ) + " mts" );
        }
        else // pintar fecha relativa
        {
            // With no positive distance a relative time is shown instead, taken from the approval
            // time for approved missions and from the last update otherwise; both are seconds
            // scaled to milliseconds, and the L suffix keeps the product in long.
            if(missions.get(position).getState().equals("approved"))
                viewHolder.textViewDistance.setText(sharedMethods.displayTimeAgo(missions.get(position).getApprovedAt() * 1000L));
            else
                viewHolder.textViewDistance.setText(sharedMethods.displayTimeAgo(missions.get(position).getUpdatedAt() * 1000L));
            viewHolder.imageViewDistance.setVisibility(View.GONE);
        }

        calculateCounter(viewHolder.textViewCounter,missions.get(position));

        // The schedule line shows the date and an hour span; without an end the span is start plus
        // three, so a 14:00 schedule with no end reads as its dd/MM/yyyy date followed by "14-17
        // Hrs.".
        if( missions.get(position).getSchedule() != null) {
            int startHours = missions.get(position).getSchedule().getHours();
            int endHours = startHours + 3;
            if( missions.get(position).getScheduleEnd() != null)
                endHours = missions.get(position).getScheduleEnd().getHours();

            String startHoursString = Integer.toString(startHours);
            String endHoursString = Integer.toString(endHours);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
            String date = simpleDateFormat.format(missions.get(position).getSchedule());

            String schedule = date + " " + startHoursString + "-" + endHoursString + " Hrs.";
            viewHolder.textViewSchedule.setText(schedule);
            viewHolder.imageViewSchedule.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_schedule, 15,15, R.style.PrimaryScene));
            viewHolder.linearLayoutSchedule.setVisibility(View.VISIBLE);
        } else {
            viewHolder.linearLayoutSchedule.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Maps a state string to a Spanish label and sets the badge's text color and background to
     * match; collecting_stakeholders reuses the started colors. Any other state, including a
     * different letter case, returns an empty label and leaves the badge's previous colors in
     * place, and a null state makes the switch throw a NullPointerException. The state is logged
     * at error level on every call.
     */
    private String getMissionStatus(TextView textView, String state) {

        Log.e("mission status -> ", state);
        String status = "";
        switch (state) {

            case "started":
                status = "Iniciada";
                textView.setTextColor(activity.getResources().getColor(R.color.started_mission));
                textView.setBackgroundResource(R.drawable.background_started_mission);
                break;
            case "completed":
                status = "En revisión";
                textView.setTextColor(activity.getResources().getColor(R.color.completed_mission));
                textView.setBackgroundResource(R.drawable.background_completed_mission);
                break;
            case "cancelled":
                status = "Desasignada";
                textView.setTextColor(activity.getResources().getColor(R.color.cancelled_mission));
                textView.setBackgroundResource(R.drawable.background_cancelled_mission);
                break;
            case "disapproved":
                status = "Rechazada";
                textView.setTextColor(activity.getResources().getColor(R.color.disapproved_mission));
                textView.setBackgroundResource(R.drawable.background_disapproved_mission);
                break;
            case "approved":
                status = "Aprobada";
                textView.setTextColor(activity.getResources().getColor(R.color.approved_mission));
                textView.setBackgroundResource(R.drawable.background_approved_mission);
                break;
            case "taken":
                status = "Asignada";
                textView.setTextColor(activity.getResources().getColor(R.color.taken_mission));
                textView.setBackgroundResource(R.drawable.background_taken_mission);
                break;
            case "collecting_stakeholders":
                status = "En postulación";
                textView.setTextColor(activity.getResources().getColor(R.color.started_mission));
                textView.setBackgroundResource(R.drawable.background_started_mission);
                break;
        }

        return status;
    }


    /**
     * Holds a row's child views once found, so each bind skips findViewById; its fields are filled
     * only by initView.
     */
    public static class ViewHolder {
        TextView textViewDistance;
        TextView textViewAddress;
        TextView textViewAmount2;
        TextView textViewBranchName;
        TextView textViewStatus;
        TextView textViewCounter;
        TextView textViewAmountLATAM;
        LinearLayout linearLayoutBackgroundAmount;
        LinearLayout linearLayoutBackgroundLATAM;
        LinearLayout linearLayout6;
        ImageView imageView;
        ImageView imageViewMoney;
        ImageView imageViewDistance;
        ImageView imageViewError;
        ImageView imageViewLATAM;
        TextView textViewPriority;

        ImageView imageViewSchedule;
        LinearLayout linearLayoutSchedule;
        TextView textViewSchedule;


    }

    /**
     * Looks up each child by id in the freshly inflated row; it must run before the holder is
     * stored in the tag, since getView uses these views without null checks.
     */
    private void initView(View rowView, ViewHolder viewHolder) {
        viewHolder.textViewDistance = (TextView) rowView.findViewById(R.id.textViewDistance);
        viewHolder.textViewAddress  = (TextView) rowView.findViewById(R.id.textViewAddress);
        viewHolder.textViewAmount2  = (TextView) rowView.findViewById(R.id.textViewAmount2);
        viewHolder.textViewBranchName  = (TextView) rowView.findViewById(R.id.textViewBranchName);
        viewHolder.textViewStatus  = (TextView) rowView.findViewById(R.id.textViewStatus);
        viewHolder.textViewCounter  = (TextView) rowView.findViewById(R.id.textViewCounter);

        viewHolder.textViewAmountLATAM  = (TextView) rowView.findViewById(R.id.textViewAmountLATAM);

        viewHolder.imageView        = (ImageView) rowView.findViewById(R.id.imageView);
        viewHolder.imageViewMoney   = (ImageView) rowView.findViewById(R.id.imageViewMoney);
        viewHolder.imageViewDistance   = (ImageView) rowView.findViewById(R.id.imageViewDistance);
        viewHolder.imageViewError   = (ImageView) rowView.findViewById(R.id.imageViewError);
        viewHolder.imageViewLATAM   = (ImageView) rowView.findViewById(R.id.imageViewLATAM);

        viewHolder.linearLayoutBackgroundAmount  = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackgroundAmount);
        viewHolder.linearLayoutBackgroundLATAM  = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackgroundLATAM);

        viewHolder.linearLayout6  = (LinearLayout) rowView.findViewById(R.id.linearLayout6);

        viewHolder.imageViewSchedule = (ImageView) rowView.findViewById(R.id.imageViewSchedule);
        viewHolder.linearLayoutSchedule = (LinearLayout) rowView.findViewById(R.id.linearLayoutSchedule);
        viewHolder.textViewSchedule = (TextView) rowView.findViewById(R.id.textViewSchedule);
        viewHolder.textViewPriority = (TextView) rowView.findViewById(R.id.textViewPriority);
    }



    /**
     * Shows a countdown for missions with a stored epoch from Rocketpin: the duration is
     * minutesToRelease for taken and minutesToComplete for started, in seconds, and 0 for any
     * other state. The remainder is stored epoch plus duration minus now, all in seconds, and the
     * label is visible only when that lies strictly between 0 and the duration, so other states
     * never show it. Example: 120 minutes to release gives 7200; an epoch 1800 s ago leaves 5400,
     * shown as "Finaliza en 1 horas 30 min.".
     */
    private void calculateCounter(TextView textViewCounter, Mission mission) {
        long diference = 0;
        long currentEpoch = 0;

        long duration = 0;
        final long finishEpoch = Rocketpin.getInstance().getEpochByMission(activity, mission.getId());
        Campain campain = Rocketpin.getInstance().getCampain(activity, mission.getCampainId());
        if(mission.getState().equals("taken")){
            duration = (campain.getMinutesToRelease() * 60);
        }else if(mission.getState().equals("started")){
            duration = (campain.getMinutesToComplete() * 60);
        }
        if (finishEpoch>0) {
            currentEpoch = System.currentTimeMillis()/1000;
            diference = (finishEpoch+duration) - currentEpoch;

            // The text is set even when the counter ends up hidden below.
            textViewCounter.setText("Finaliza en" + " " + getCounterString(diference));

            if (diference>=duration || diference<=0) {
                // Out of range
                textViewCounter.setVisibility(View.GONE);
            } else {
                textViewCounter.setVisibility(View.VISIBLE);
            }
        } else {
            textViewCounter.setVisibility(View.GONE);
        }
    }



    /**
     * Up to 3600 seconds gives whole minutes, so 3600 reads "60 min." and 59 reads "0 min."; above
     * that it gives hours plus leftover minutes, so 5400 gives "1 horas 30 min." and 7200 gives "2
     * horas." because zero minutes are dropped. Negative input stays in the first branch.
     */
    private String getCounterString(long difference) {
        String string = "";
        if (difference<=3600) {
            int minutes = (int)(difference / 60);
            string = minutes + " min.";
        } else {
            int hours = (int)(difference/3600);
            int subMinutes = (int)(difference-(hours*3600));
            int minutes = (int)(subMinutes / 60);
            if (minutes==0) {
                string = hours + " horas.";
            } else {
                string = hours + " horas " + minutes + " min.";
            }
        }
        return string;
    }



}
