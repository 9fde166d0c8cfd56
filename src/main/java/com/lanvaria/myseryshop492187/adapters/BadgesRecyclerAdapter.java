/*
 * Binds a list of Badge objects to a RecyclerView, one item_badge card per badge.
 * onCreateViewHolder inflates the card and wraps it in a BadgeHolder, which looks up its four
 * views once. onBindViewHolder then fills the title, image, reward and description from the badge
 * at that position. Every position reports the same view type, so all cards share one layout and
 * one holder class.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Badge;
import com.lanvaria.myseryshop492187.utils.SharedMethods;

import java.util.ArrayList;

public class BadgesRecyclerAdapter extends RecyclerView.Adapter{

    public static final int VIEW_ITEM_ALL = 4;

    /**
     * viewType is not consulted: whatever getItemViewType returns, the same item_badge layout and
     * a BadgeHolder are created.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder ( ViewGroup viewGroup, int viewType ) {

        View view;
        RecyclerView.ViewHolder viewHolder = null;

        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_badge, viewGroup, false);
        viewHolder = new BadgeHolder(view);

        return viewHolder;
    }
    //**********************************************************************************************

    private ArrayList<Badge> badges;
    private Activity activity;

    //**********************************************************************************************

    public class BadgeHolder extends RecyclerView.ViewHolder {

        /**
         * These fields cache the card's views so binding does not repeat findViewById each time a
         * card scrolls back in.
         */
        public ImageView imageViewBadge;
        public TextView textViewTitle;
        public TextView textViewRewars;
        public TextView textViewDescription;

        public BadgeHolder( View itemView ) {
            super(itemView);

            this.imageViewBadge     = (ImageView) itemView.findViewById(R.id.imageViewBadge );
            this.textViewTitle      = (TextView) itemView.findViewById(R.id.textViewTitle);
            this.textViewRewars      = (TextView) itemView.findViewById(R.id.textViewRewars);
            this.textViewDescription     = (TextView) itemView.findViewById(R.id.editTextDescription);
        }
    }
    //**********************************************************************************************

    //**********************************************************************************************
    /**

     //**********************************************************************************************
     Constructor
     //**********************************************************************************************
     **/
    public BadgesRecyclerAdapter( Activity act, ArrayList< Badge > arrayList ) {
        // The list is kept by reference; getItemCount and onBindViewHolder read it directly.
        this.badges = arrayList;
        this.activity = act;
    }
    //**********************************************************************************************


    //**********************************************************************************************
    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {

        // The cast holds because onCreateViewHolder only ever creates BadgeHolder instances.
        BadgeHolder theHolder = (BadgeHolder) holder;

        theHolder.textViewTitle.setText(badges.get(position).getTitle());

        // The badge's resource goes to SharedMethods.getCustomVectorDrawable with 90, 90 and the
        // NeutralScene style. The returned bitmap replaces whatever image the recycled card showed
        // before.
        Bitmap neutralBitmap = new SharedMethods(activity).getCustomVectorDrawable(badges.get(position).getResource(), 90, 90, R.style.NeutralScene);
        theHolder.imageViewBadge.setImageBitmap(neutralBitmap);
        theHolder.textViewRewars.setText(badges.get(position).getReward());
        theHolder.textViewDescription.setText(badges.get(position).getDescription());
    }

    //**********************************************************************************************
    @Override
    public int getItemCount() {
        return this.badges.size();
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public int getItemViewType( int position ) {

        // Every position ends with VIEW_ITEM_ALL (4); the starting value of -1 is always
        // overwritten before returning.
        int type = -1;

        type = VIEW_ITEM_ALL;

        return type;
    }
    //**********************************************************************************************


}
