/*
 * Renders a list of Chat messages as bubbles in a list, aligning each by its type. getView reuses
 * recycled rows through a ViewHolder and sets the message text. For type 1 it pushes the bubble
 * right, with one background and a 60-pixel left margin on its container. For type 0 it pushes it
 * left, with another background and a 60-pixel right margin. Other types only get their text
 * updated.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Chat;

import java.util.List;

public class ChatAdapter extends BaseAdapter {

    /**
     * Kept by reference and read directly on every count, item and row request.
     */
    private List<Chat> chats;
    private LayoutInflater inflater;

    //**********************************************************************************************
    public ChatAdapter(Context context, List<Chat> chats ) {
        super();
        this.chats = chats;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        return chats.size();
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public Chat getItem(int i) {
        return chats.get(i);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public long getItemId(int i) {
        return i;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_chat, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            // initColors runs only when a row is first inflated, not each time the row is reused.
            initColors(viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.textViewMessage.setText(chats.get(position).getMessage());

        // Because rows are recycled, each branch sets gravity, background and margins explicitly.
        // Otherwise a reused row would keep the alignment of the message it showed before. A type
        // other than 0 or 1 keeps whatever layout the recycled row last had.
        if(chats.get(position).getType() == 1){
            // The existing params are changed in place and then set back, which makes the view lay
            // itself out again with the new gravity.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.linearLayoutText.getLayoutParams();
            layoutParams.gravity = Gravity.RIGHT;
            viewHolder.linearLayoutText.setLayoutParams(layoutParams);
            viewHolder.linearLayoutText.setBackgroundResource(R.drawable.background_rocketpin_chat);

            // New full-width, wrap-height params replace the container's params. setMargins takes
            // pixels, so 60 is not scaled for screen density. For type 1 the margins are 60, 0, 0,
            // 0, so the bubble area starts 60 px from the left edge.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(60,0,0,0);
            viewHolder.linearLayoutBackground2.setLayoutParams(layoutParams2);
        }
        else if(chats.get(position).getType() == 0){

            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.linearLayoutText.getLayoutParams();
            layoutParams.gravity = Gravity.LEFT;
            viewHolder.linearLayoutText.setLayoutParams(layoutParams);
            viewHolder.linearLayoutText.setBackgroundResource(R.drawable.background_rocketpin_login);

            // Mirror of the type-1 case: the 60-pixel margin moves to the right, so the bubble
            // area ends 60 px before the right edge.
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams2.setMargins(0,0,60,0);
            viewHolder.linearLayoutBackground2.setLayoutParams(layoutParams2);
        }

        return convertView;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initView( View rowView, ViewHolder viewHolder ) {
        // Looks up the row's views once per inflation. linearLayoutText is the bubble that getView
        // aligns, and linearLayoutBackground2 is the container whose margins offset it.
        viewHolder.textViewMessage = (TextView) rowView.findViewById(R.id.textViewMessage);
        viewHolder.linearLayoutBackground = (LinearLayout) rowView.findViewById(R.id.relativeLayoutBackground);
        viewHolder.linearLayoutBackground2 = (LinearLayout) rowView.findViewById(R.id.linearLayoutBackground2);
        viewHolder.linearLayoutText = (LinearLayout) rowView.findViewById(R.id.linearLayoutText);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initColors( ViewHolder viewHolder ) {
    }
    //**********************************************************************************************

    //**********************************************************************************************
    public static class ViewHolder {
        TextView textViewMessage;
        LinearLayout linearLayoutBackground;
        LinearLayout linearLayoutBackground2;
        LinearLayout linearLayoutText;
    }
    //**********************************************************************************************
}
