/*
 * Supplies the pages of a ViewPager, one card per Mission, showing branch name, address, amount,
 * air miles and distance. The last hideItems missions are never paged, and because getItemPosition
 * answers POSITION_NONE, each updateData call makes the pager rebuild every page through
 * instantiateItem. Tapping a card shows one of two dialogs when the mission is for pro agents and
 * the current user is not one. Otherwise it opens mission details through IntentManager, using
 * shared-element transitions from the caller's preview views and the tapped card. No pager state
 * is saved or restored.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.os.Build;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.viewpager.widget.PagerAdapter;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.models.DialogConfig;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnDismissDialogListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class SlidingMissionsAdapter extends PagerAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Count of missions at the tail of the list left out of the pager; it must stay between 0 and
     * missions.size() so getCount is not negative.
     */
    private int hideItems = 0;
    private List<Mission> missions;
    /**
     * Views handed in by the caller rather than taken from a page; goMissionDetails gives them
     * transition names and passes them as shared elements together with views of the tapped card.
     */
    private View viewMissionTitlePreview, viewMissionIconPreview, viewImageViewLevel, viewImageViewTime, viewImageViewPts;
    private UIUtils uiUtils;
    private SharedMethods sharedMethods;

    /**
     * The missions list is kept by reference, so later changes to the caller's list are seen here
     * on the next page build.
     */
    public SlidingMissionsAdapter(Activity activity, List<Mission> missions, int hideItems, View viewMissionIconPreview, View viewMissionTitlePreview
                    , View viewImageViewLevel, View viewImageViewTime, View viewImageViewPts ) {
        this.activity = activity;
        this.missions = missions;
        this.hideItems = hideItems;
        this.viewMissionTitlePreview = viewMissionTitlePreview;
        this.viewMissionIconPreview = viewMissionIconPreview;
        this.viewImageViewLevel = viewImageViewLevel;
        this.viewImageViewTime = viewImageViewTime;
        this.viewImageViewPts = viewImageViewPts;
        uiUtils = new UIUtils(activity);
        sharedMethods = new SharedMethods(activity);
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the itemView returned by instantiateItem, so removing it detaches exactly
        // that page.
        container.removeView((View) object);
    }

    /**
     * Swaps both the list and the hide count before notifying, so the rebuilt pages and the new
     * count agree.
     */
    public void updateData(List<Mission> missions, int hideItems) {
        this.hideItems = hideItems;
        this.missions = missions;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 10 missions with hideItems 3 give 7 pages, and missions at indexes 7 to 9
        // are not shown.
        return missions.size() - hideItems;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marking every page as gone forces the pager to destroy and re-instantiate all pages on
        // notifyDataSetChanged, so updated missions show up.
        return POSITION_NONE;
    }

    @Override
    public float getPageWidth(int position) {
        // Each page takes 85% of the pager width, so part of the next card shows at the edge.
        return 0.85f;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without attaching so the view can be added at the end, after all fields are
        // filled.
        final View itemView = inflater.inflate(R.layout.item_sliding_missions, container, false);
        final TextView textViewDistance = (TextView) itemView.findViewById(R.id.textViewDistance);
        final TextView textViewBranchName = (TextView) itemView.findViewById(R.id.textViewBranchName);
        final TextView textViewAddress = (TextView) itemView.findViewById(R.id.textViewAddress);
        final TextView textViewPrice = (TextView) itemView.findViewById(R.id.textViewPrice);
        final TextView textViewLATAM = (TextView) itemView.findViewById(R.id.textViewLATAM);
        final ImageView imageViewAddress = (ImageView) itemView.findViewById(R.id.imageViewAddress);
        final ImageView imageViewMoney = (ImageView) itemView.findViewById(R.id.imageViewMoney);
        final ImageView imageViewDistance = (ImageView) itemView.findViewById(R.id.imageViewDistance);
        final ImageView imageViewLATAM = (ImageView) itemView.findViewById(R.id.imageViewLATAM);
        final LinearLayout linearLayoutPrice = (LinearLayout) itemView.findViewById(R.id.linearLayoutPrice);
        final LinearLayout linearLayout6 = (LinearLayout) itemView.findViewById(R.id.linearLayout6);
        final LinearLayout linearLayoutLATAM = (LinearLayout) itemView.findViewById(R.id.linearLayoutLATAM);

        // The air-miles row shows only for a positive count; otherwise it is hidden and its text
        // is reset to "0".
        if(missions.get(position).getAirMiles() > 0){
            imageViewLATAM.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.latam_icon, 15, 15, R.style.PrimaryScene));
            linearLayoutLATAM.setVisibility(View.VISIBLE);
            textViewLATAM.setText(Integer.toString(missions.get(position).getAirMiles()));
        }else{
            linearLayoutLATAM.setVisibility(View.GONE);
            textViewLATAM.setText(Integer.toString(0));
        }

        LinearLayout linearLayoutBackground = (LinearLayout) itemView.findViewById(R.id.linearLayoutBackground);

        imageViewDistance.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_pin2, 20, 20, R.style.PrimaryScene));
        imageViewAddress.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_address, 20, 20, R.style.PrimaryScene));
        imageViewMoney.setImageBitmap(sharedMethods.getCustomVectorDrawable(R.drawable.ic_clp_sign, 15, 15, R.style.DefaultScene));


        // Uses the same test as the click handler, so the secondary background marks exactly the
        // cards that lead to a pro-agent dialog instead of details.
        if (!Rocketpin.getInstance().getUser(activity).isProAgent() && missions.get(position).isProAgent()) {
            linearLayoutPrice.setBackground(activity.getResources().getDrawable(R.drawable.background_level_secondary));
        } else {
            linearLayoutPrice.setBackground(activity.getResources().getDrawable(R.drawable.background_level));
        }

        // The click reads missions.get(position) when tapped, from whatever list the field holds
        // at that moment.
        linearLayoutBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!Rocketpin.getInstance().getUser(activity).isProAgent() && missions.get(position).isProAgent()) {
                    if(Rocketpin.getInstance().getUser(activity).getProagentLastPostulation().getState().equals("disapproved")){
                        // Current time in Unix seconds, compared with the postulation's updatedAt
                        // read as seconds too. For example, a value updated 3600 s ago gives 3600
                        // < 86400 and the rejection dialog, while one updated 172800 s ago falls
                        // through to the general pro-agent dialog.
                        long unixTimeNow = System.currentTimeMillis() / 1000L;
                        long updateTime = (Rocketpin.getInstance().getUser(activity).getProagentLastPostulation().getUpdatedAt());
                        long timeDifferent = unixTimeNow - updateTime;
                        // rejected less than one day (in seconds) ago
                        if( timeDifferent < 86400L){
                            proAgentDisapprovedDialog();
                        }else{
                            proAgentDialog();
                        }
                    }else{
                        proAgentDialog();
                    }
                } else {
                    goMissionDetails(itemView, missions.get(position));
                }
            }
        });

        textViewBranchName.setText(missions.get(position).getHeadquarterName());
        // Lowercases and then capitalises each whitespace-separated word, so "AV. LOS LEONES 123"
        // becomes "Av. Los Leones 123".
        textViewAddress.setText(WordUtils.capitalize(missions.get(position).getAddress().getName().toLowerCase()));
        textViewPrice.setText(new SharedMethods(activity).displayNumberFormat((float) missions.get(position).getAmount()));


        // Distance is in kilometres. Above 10 it shows no decimals ("12 km"), from 1 to 10 one
        // decimal ("10.0 km", "3.5 km"), and between 0 and 1 it shows metres (0.45 gives "450
        // mts"). Zero or negative hides the row. String.format uses the default locale, so the
        // decimal mark can be a comma.
        if (missions.get(position).getDistance() > 10) {
            linearLayout6.setVisibility(View.VISIBLE);
            textViewDistance.setText(String.format("%.0f", missions.get(position).getDistance()) + " km");
        } else if (missions.get(position).getDistance() >= 1) {
            linearLayout6.setVisibility(View.VISIBLE);
            textViewDistance.setText(String.format("%.1f", missions.get(position).getDistance()) + " km");
        } else if (missions.get(position).getDistance() > 0) {
            linearLayout6.setVisibility(View.VISIBLE);
            textViewDistance.setText(String.format("%.0f", (missions.get(position).getDistance() * 1000)) + " mts");
        } else {
            textViewDistance.setText("");
            linearLayout6.setVisibility(View.GONE);
        }

        // The view itself is returned as the page key, which isViewFromObject and destroyItem rely
        // on.
        container.addView(itemView, 0);
        return itemView;
    }


    /**
     * Shows a message with a single "Ok" button; every listener callback is empty, so closing it
     * has no further effect.
     */
    private void proAgentDialog() {
        DialogConfig config = new DialogConfig(activity);
        config.setTitle("Atención");
        config.setMessage("Esta misión sólo se encuentra disponibles para Agentes Pro");
        config.setPositiveButton(true);
        config.setNegativeButton(false);
        config.setNeutralButton(false);
        config.setTextPositiveButton("Ok");

        uiUtils.createDialogListener(config, new OnDismissDialogListener() {
            @Override
            public void onPositiveButtonPressed() {

            }

            @Override
            public void onNeutralButtonPressed() {

            }

            @Override
            public void onNegativeButtonPressed() {

            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Shows a notice with only a neutral "Entendido" button and no listener.
     */
    private void proAgentDisapprovedDialog() {
        DialogConfig config = new DialogConfig(activity);
        config.setTitle("Atención");
        config.setMessage("Tu postulación para ser Agente Pro fue rechazada. No puedes realizar esta misión");
        config.setPositiveButton(false);
        config.setNegativeButton(false);
        config.setNeutralButton(true);
        config.setTextNeutralButton("Entendido");

        uiUtils.createDialog(config);
    }


    private void goMissionDetails(View itemView,Mission mission){

        // Only API 22 and up get the scene transition; lower levels open the details screen with
        // no options.
        if (Build.VERSION.SDK_INT > 21) {
            final View textViewPrice = itemView.findViewById(R.id.textViewPrice);
            final View textViewLATAM = itemView.findViewById(R.id.textViewLATAM);
            final View imageViewLATAM = itemView.findViewById(R.id.imageViewLATAM);
            final View imageViewMoney = itemView.findViewById(R.id.imageViewMoney);

            // Transition names are the keys that pair each view with its counterpart in the
            // started activity's shared-element transition; "4" is not used.
            viewMissionIconPreview.setTransitionName("1");
            textViewPrice.setTransitionName("2");
            viewMissionTitlePreview.setTransitionName("3");
            viewImageViewLevel.setTransitionName("5");
            viewImageViewTime.setTransitionName("6");
            viewImageViewPts.setTransitionName("7");
            textViewLATAM.setTransitionName("8");
            imageViewLATAM.setTransitionName("9");
            imageViewMoney.setTransitionName("10");

            // Each pair binds a view to the name just set on it, and makeSceneTransitionAnimation
            // takes all nine as shared elements.
            Pair<View, String> p1 = Pair.create(viewMissionIconPreview, viewMissionIconPreview.getTransitionName());
            Pair<View, String> p2 = Pair.create(textViewPrice, textViewPrice.getTransitionName());
            Pair<View, String> p3 = Pair.create(viewMissionTitlePreview, viewMissionTitlePreview.getTransitionName());
            Pair<View, String> p5 = Pair.create(viewImageViewLevel, viewImageViewLevel.getTransitionName());
            Pair<View, String> p6 = Pair.create(viewImageViewTime, viewImageViewTime.getTransitionName());
            Pair<View, String> p7 = Pair.create(viewImageViewPts, viewImageViewPts.getTransitionName());

            Pair<View, String> p8 = Pair.create(textViewLATAM, textViewLATAM.getTransitionName());
            Pair<View, String> p9 = Pair.create(imageViewLATAM, imageViewLATAM.getTransitionName());
            Pair<View, String> p10 = Pair.create(imageViewMoney, imageViewMoney.getTransitionName());

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1,p2,p3,p5,p6,p7,p8,p9,p10);
            IntentManager.getInstance().goMissionDetails(activity, mission, options, null);
        } else {
             // Null options start the details screen with the default animation.
             IntentManager.getInstance().goMissionDetails(activity, mission, null, null);
        }

    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // A page matches its key only when it is the very view returned by instantiateItem.
        return v.equals(obj);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {
    }

    @Override
    public Parcelable saveState() {
        return null;
    }


}
