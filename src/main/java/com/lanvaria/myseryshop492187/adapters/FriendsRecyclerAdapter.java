/*
 * Binds a list of User objects to a RecyclerView as ranking rows, each showing the user's full
 * name and a round profile image that Picasso loads. onCreateViewHolder inflates item_ranking and
 * wraps it in a TheHolder that caches its views. onBindViewHolder fills the name, logs the image
 * URL and starts the image load for that position.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FriendsRecyclerAdapter extends RecyclerView.Adapter{

    /**
     * There is one row layout, so viewType is ignored and every holder created is a TheHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup viewGroup, int viewType ) {

        View view;
        RecyclerView.ViewHolder viewHolder = null;

        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_ranking, viewGroup, false);
        viewHolder = new TheHolder(view);

        return viewHolder;
    }
    //**********************************************************************************************

    private List<User> users;
    private Activity activity;

    //**********************************************************************************************

    public class TheHolder extends RecyclerView.ViewHolder {

        /**
         * These fields cache the ranking row's views so binding skips findViewById on each reuse.
         */
        public TextView textViewUserName;
        public TextView textViewPts;
        public ImageView imageViewRanking;

        public TheHolder( View itemView ) {
            super(itemView);

            this.textViewUserName   = (TextView) itemView.findViewById(R.id.textViewUserName);
            this.textViewPts        = (TextView) itemView.findViewById(R.id.textViewPts);
            this.imageViewRanking   = (ImageView) itemView.findViewById(R.id.imageViewRanking);
        }
    }
    //**********************************************************************************************

    //**********************************************************************************************
    /**

     //**********************************************************************************************
     Constructor
     //**********************************************************************************************
     **/
    public FriendsRecyclerAdapter( Activity act, List<User> users ) {

        // Both references are kept as given; getItemCount and onBindViewHolder read the list
        // directly.
        this.users = users;
        this.activity = act;
    }
    //**********************************************************************************************


    //**********************************************************************************************
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {

        // The cast holds because onCreateViewHolder creates only TheHolder instances.
        TheHolder theHolder = (TheHolder) holder;

        theHolder.textViewUserName.setText(users.get(position).getFullName());

        // The image URL may be null here, and Log rejects a null message, so it is logged via String.valueOf.
        Log.e("image Url ->", String.valueOf(users.get(position).getImageUrl()));

        // The image is cropped round by CircleTransform. into replaces any earlier request on the
        // recycled ImageView, so a slow image for a previous user does not land in this row.
        Picasso.with(activity)
                .load(users.get(position).getImageUrl()) // imageUrl
                .transform(new CircleTransform())
                .into(theHolder.imageViewRanking);
    }

    //**********************************************************************************************
    @Override
    public int getItemCount() {
        // The row count is the list size, so every user in the list gets a row.
        return this.users.size();
    }
    //**********************************************************************************************
}
