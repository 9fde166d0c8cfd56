/*
 * Builds a RecyclerView ranking screen: adapter position 0 is a podium header for up to three
 * entries from podium, and each later position is a row bound from rankings at that same index.
 * getItemViewType picks the header or row type, onCreateViewHolder inflates the matching layout,
 * and onBindViewHolder fills it. Both branches load the avatar and name through setImage using
 * Picasso. Because the count is rankings.size(), rankings[0] only reserves the header slot and is
 * never bound as a row.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.errors.ErrorLog;
import com.lanvaria.myseryshop492187.models.Ranking;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RankingRecyclerAdapter extends RecyclerView.Adapter {

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder: 1 is the
     * podium header, 0 is a ranking row.
     */
    private final int VIEW_ITEM_HEADER = 1;
    private final int VIEW_ITEM_FOOTER = 0;

    private List<Ranking> rankings;
    private List<Ranking> podium;
    private Activity activity;

    public RankingRecyclerAdapter(Activity activity,List<Ranking> rankings,List<Ranking> podium ){
        this.rankings = rankings;
        this.podium = podium;
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Any type other than VIEW_ITEM_HEADER gets the row layout.
        if (viewType == VIEW_ITEM_HEADER) {
            View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_podium, parent, false);
            viewHolder = new HeaderHolder(headerView);
        } else {
            View footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking, parent, false);
            viewHolder = new FooterHolder(footerView);
        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {

        if(holder instanceof HeaderHolder){
            HeaderHolder headerHolder = (HeaderHolder)holder;
            // With a single ranking, only the header exists (count 1), and the error background is
            // made visible.
            if (rankings.size() == 1){
                headerHolder.linearLayoutBackgroundError.setVisibility(View.VISIBLE);
            }
            // A null podium hides the podium background. A non-null podium fills one slot per
            // entry up to three; with 2 entries, slots 1 and 2 are set and slot 3 keeps its layout
            // content.
            if (podium != null) {
                if (podium.size() > 0) {
                    setImage(0,headerHolder.imageView1,headerHolder.textViewName1,podium);
                    headerHolder.textViewPoints1.setText(Integer.toString(podium.get(0).getRewardPoints()) + " XP");
                }
                if (podium.size() > 1) {
                    setImage(1,headerHolder.imageView2,headerHolder.textViewName2,podium);
                    headerHolder.textViewPoints2.setText(Integer.toString(podium.get(1).getRewardPoints()) + " XP");
                }
                if (podium.size() > 2) {
                    setImage(2,headerHolder.imageView3,headerHolder.textViewName3,podium);
                    headerHolder.textViewPoints3.setText(Integer.toString(podium.get(2).getRewardPoints()) + " XP");
                }
            }else{
                headerHolder.linearLayoutBackgroundPodio.setVisibility(View.GONE);
            }
        }else{
            FooterHolder footerHolder = (FooterHolder)holder;
            // Rows use the adapter position to index rankings; with 4 rankings, positions 1 to 3
            // bind rankings[1] to rankings[3].
            footerHolder.textViewRanking.setText(Integer.toString(rankings.get(position).getPosition()));
            footerHolder.textViewPts.setText(Integer.toString(rankings.get(position).getRewardPoints()) + " XP");
            setImage(position,footerHolder.imageViewRanking,footerHolder.textViewUserName,rankings );

        }

    }

    /**
     * Binds the first user of list[position]: the avatar goes into imageView and the name into
     * textView.
     */
    private void setImage(int position,ImageView imageView,TextView textView,List<Ranking> list ){
        // Cancels any load still pending on this reused ImageView, so an earlier row's image
        // cannot arrive after the new one; the placeholder and empty text then clear the old
        // content.
        Picasso.with(activity).cancelRequest(imageView);
        imageView.setImageResource(R.drawable.profile_placeholder);
        textView.setText("");
        try {
            if(list.get(position).getUsers() != null) {
                if(list.get(position).getUsers().size() > 0) {
                    // An empty URL keeps the placeholder; a null URL throws here and is handled by
                    // the outer catch.
                    if (list.get(position).getUsers().get(0).getImageUrl().length() > 0) {
                        try {
                            // The load is asynchronous: error() puts back the placeholder if it
                            // fails, and CircleTransform shapes the bitmap before it is shown.
                            Picasso.with(activity)
                                    .load(list.get(position).getUsers().get(0).getImageUrl())
                                    .error(R.drawable.profile_placeholder)
                                    .transform(new CircleTransform())
                                    .into(imageView);
                            Log.e("ImageUrl -> ", list.get(position).getUsers().get(0).getImageUrl());
                        } catch (Exception e) {
                            imageView.setImageResource(R.drawable.profile_placeholder);
                        }
                    } else {
                        imageView.setImageResource(R.drawable.profile_placeholder);
                    }
                }
                // Runs whenever users is non-null, even when it is empty; then get(0) throws and
                // the outer catch leaves the name blank.
                textView.setText(list.get(position).getUsers().get(0).getName());
            }
        }catch (Exception e){
            // Any exception in the lookup, such as a null user field or an out-of-range index, is
            // reported through ErrorLog and leaves the placeholder and empty name in place.
            ErrorLog.getInstance().display("no se ha podido cargar imagen del rankin",0);
        }
    }


    @Override
    public int getItemCount() {
        // Counts the header as one of rankings' slots, so an empty rankings list shows nothing at
        // all, not even the podium.
        return rankings.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header; every other position is a ranking row.
        if(position == 0){
            return  VIEW_ITEM_HEADER;
        }else{
            return  VIEW_ITEM_FOOTER;
        }

    }

    /**
     * Holds the row views for one ranking entry, looked up once when the holder is created.
     */
    public class FooterHolder extends RecyclerView.ViewHolder{

        public TextView textViewRanking,textViewUserName,textViewPts;
        public ImageView imageViewRanking;

        public FooterHolder(View view) {
            super(view);
            textViewRanking = (TextView) view.findViewById(R.id.textViewRanking);
            textViewUserName = (TextView) view.findViewById(R.id.textViewUserName);
            textViewPts = (TextView) view.findViewById(R.id.textViewPts);
            imageViewRanking = (ImageView) view.findViewById(R.id.imageViewRanking);


        }
    }

    /**
     * Holds the podium views for three places plus two background layouts; onBindViewHolder sets
     * images, names, points and visibility.
     */
    public class HeaderHolder extends RecyclerView.ViewHolder{

        public ImageView imageView1,imageView2,imageView3;
        private TextView textViewName1,textViewName2,textViewName3,textViewPoints1,textViewPoints2
                ,textViewPoints3,textViewPosition1,textViewPosition2,textViewPosition3;
        public LinearLayout linearLayoutBackgroundPodio,linearLayoutBackgroundError;

        public HeaderHolder(View view) {
            super(view);
            imageView1 = (ImageView) view.findViewById(R.id.imageView1);
            imageView2 = (ImageView) view.findViewById(R.id.imageView2);
            imageView3 = (ImageView) view.findViewById(R.id.imageView3);

            textViewName1 = (TextView) view.findViewById(R.id.textViewName1);
            textViewName2 = (TextView) view.findViewById(R.id.textViewName2);
            textViewName3 = (TextView) view.findViewById(R.id.textViewName3);

            textViewPosition1 = (TextView) view.findViewById(R.id.textViewPosition1);
            textViewPosition2 = (TextView) view.findViewById(R.id.textViewPosition2);
            textViewPosition3 = (TextView) view.findViewById(R.id.textViewPosition3);

            textViewPoints1 = (TextView) view.findViewById(R.id.textViewPoints1);
            textViewPoints2 = (TextView) view.findViewById(R.id.textViewPoints2);
            textViewPoints3 = (TextView) view.findViewById(R.id.textViewPoints3);

            linearLayoutBackgroundPodio = (LinearLayout) view.findViewById(R.id.linearLayoutBackgroundPodio);
            linearLayoutBackgroundError = (LinearLayout) view.findViewById(R.id.linearLayoutBackgroundError);

        }

    }
}
