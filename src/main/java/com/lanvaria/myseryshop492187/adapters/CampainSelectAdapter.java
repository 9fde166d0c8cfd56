/*
 * Shows a selectable list of Campain entries, each row with a name, a round logo and a checkbox,
 * and keeps a separate outer checkbox in step with the rows. The selection lives on the Campain
 * objects themselves. checksAll and uncheckAll set the flag on every entry and call
 * notifyDataSetChanged, and each getView call checks whether all entries are selected and sets the
 * outer checkbox to match. A selected row shows its logo in colour with dark text, and an
 * unselected row shows it in grayscale with secondary text. Picasso loads the logos, falling back
 * to placeholder_missions on load errors and to a vector placeholder if the request itself throws.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.ui.CircleTransform;
import com.lanvaria.myseryshop492187.ui.GrayscaleTransformation;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CampainSelectAdapter extends BaseAdapter{

    private List<Campain> campains;
    /**
     * A checkbox outside the list, given by the caller; this adapter only sets its checked state
     * and never reads it.
     */
    private CheckBox checkBoxUp;
    private Context context;
    private LayoutInflater inflater;
    private SharedMethods sharedMethods;


    //**********************************************************************************************
    public CampainSelectAdapter(Context context, List<Campain> campains, CheckBox checkBoxUp ) {
        super();
        this.context = context;
        this.campains = campains;
        this.checkBoxUp = checkBoxUp;

        sharedMethods = new SharedMethods(context);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    //**********************************************************************************************
    @Override
    public int getCount() {
        return campains.size();
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public Campain getItem(int i) {
        return campains.get(i);
    }
    //**********************************************************************************************

    public void checksAll(){
        // Marks every entry selected. notifyDataSetChanged makes the list redraw its rows, so each
        // checkbox, text colour and logo, and the outer checkbox, follow the new state.
        for (int i = 0; i < campains.size(); i++) {
            campains.get(i).setSelected(true);
        }
        notifyDataSetChanged();
    }

    /**
     * Mirror of checksAll: clears every entry's flag and redraws, so each row turns grayscale with
     * secondary text.
     */
    public void uncheckAll(){
        for (int i = 0; i < campains.size(); i++) {
            campains.get(i).setSelected(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true only when no entry is unselected. An empty list also yields true, because the
     * loop never runs.
     */
    private boolean isAllCheckeds(){
        boolean flag = true;
        for (int i = 0; i < campains.size(); i++) {
            if(!campains.get(i).isSelected())
                flag = false;
        }
        return flag;
    }

    /**
     * Returns the adapter's own list, not a copy, so reading selections from it sees the flags the
     * adapter sets.
     */
    public List<Campain> getCampains(){
        return campains;
    }

    //**********************************************************************************************
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_view_select_campains, parent, false);
            viewHolder = new ViewHolder();
            initView(convertView, viewHolder);
            convertView.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        viewHolder.textView.setText(campains.get(position).getPublicName());

        // Rechecked on every row bind by scanning the whole list, so after any change followed by
        // a redraw the outer checkbox shows the current flags.
        if(isAllCheckeds()){
            checkBoxUp.setChecked(true);
        }
        else{
            checkBoxUp.setChecked(false);
        }

        // When the logo URL is null or shorter than 3 characters, no logo is loaded: the row shows
        // the placeholder, and the checkbox and text colour still follow the selection.
        if(campains.get(position).getLogoUrl() != null && campains.get(position).getLogoUrl().length() > 2){

            if(campains.get(position).isSelected()){

                // The try/catch covers exceptions thrown while building or starting the request;
                // failures during the download go to the error drawable instead.
                try {
                    Picasso.with(context)
                            .load(campains.get(position).getLogoUrl())
                            .transform(new CircleTransform())
                            .error(R.drawable.placeholder_missions)
                            .into(viewHolder.imageViewCampain);
                }
                catch (Exception e){
                    viewHolder.imageViewCampain.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.profile_placeholder, 40, 40, R.style.PrimaryScene));
                }

                viewHolder.checkBox.setChecked(true);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.primary_text_dark));
            }
            else{

                // A new grayscale transformation is built on each bind. It is added after the
                // circle crop, so transforms run in that order and the logo comes out round and
                // gray.
                GrayscaleTransformation transformation = new GrayscaleTransformation(Picasso.with(context));

                try {

                    Picasso.with(context)
                            .load(campains.get(position).getLogoUrl())
                            .transform(new CircleTransform())
                            .error(R.drawable.placeholder_missions)
                            .transform(transformation)
                            .into(viewHolder.imageViewCampain);
                }
                catch (Exception e){
                    viewHolder.imageViewCampain.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.profile_placeholder, 40, 40, R.style.PrimaryScene));
                }

                viewHolder.checkBox.setChecked(false);
                viewHolder.textView.setTextColor(context.getResources().getColor(R.color.secondary_text));
            }
        }
        else{
            // Cancelling the pending load stops an earlier request, made for the entry this
            // recycled row showed before, from replacing the placeholder after it is set.
            Picasso.with(context).cancelRequest(viewHolder.imageViewCampain);
            viewHolder.imageViewCampain.setImageResource(R.drawable.placeholder_missions);
            viewHolder.checkBox.setChecked(campains.get(position).isSelected());
            // The text colour follows the same rule as the logo branches: primary_text_dark when
            // selected, secondary_text otherwise.
            viewHolder.textView.setTextColor(context.getResources().getColor(campains.get(position).isSelected() ? R.color.primary_text_dark : R.color.secondary_text));
        }

        return convertView;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    private void initView( View rowView, ViewHolder viewHolder ) {
        viewHolder.textView = (TextView) rowView.findViewById(R.id.textView);
        viewHolder.imageViewCampain = (ImageView) rowView.findViewById(R.id.imageViewCampain);
        // The row's checkbox has the id checkBox2 in item_view_select_campains.
        viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.checkBox2);
    }
    //**********************************************************************************************

    //**********************************************************************************************
    @Override
    public long getItemId(int position) {
        return position;
    }
    //**********************************************************************************************

    //**********************************************************************************************
    public static class ViewHolder {
        /**
         * Holds the three views looked up once per inflated row, reused each time the row is
         * recycled.
         */
        TextView textView;
        ImageView imageViewCampain;
        CheckBox checkBox;
    }
    //**********************************************************************************************
}
