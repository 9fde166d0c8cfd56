/*
 * Shows onboarding pages in a ViewPager, one inflated page per Onboarding entry, each with title,
 * subtitle, optional vector image and a button. The button moves the pager forward, except on the
 * last page, where it starts a remote status check. validateStatusTOC shows a progress dialog and
 * calls RocketpinAPI.statusTOC. Its callback then either finishes the activity and opens
 * ProAgentEndActivity, or opens user verification with the returned TOC.
 */
package com.lanvaria.myseryshop492187.adapters;

import android.app.Activity;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentEndActivity;
import com.lanvaria.myseryshop492187.models.Onboarding;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import java.util.ArrayList;

public class ProAgentSlidingAdapter extends PagerAdapter {

    /**
     * Used as the context for inflation, drawing, network calls and navigation, and finished when
     * both verification statuses are confirmed.
     */
    private Activity activity;
    private ViewPager viewPager;

    private ArrayList<Onboarding> onboardingArrayList;
    private LayoutInflater inflater;
    private UIUtils uiUtils;


    /**
     * The list is stored by reference, so getCount and every page read the caller's list as it is
     * when each page is created.
     */
    public ProAgentSlidingAdapter(Activity context, ArrayList<Onboarding> onboardingArrayList, ViewPager viewPager) {
        this.activity = context;
        this.viewPager = viewPager;
        this.onboardingArrayList = onboardingArrayList;
        uiUtils = new UIUtils(context);

        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // instantiateItem returns the page view itself as the key, so that key can be cast back to
        // a View and detached here.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return onboardingArrayList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View viewItem = inflater.inflate(R.layout.item_slidig_pro_agent, container, false);

        ImageView imageView = (ImageView) viewItem.findViewById(R.id.imageView5);
        TextView textViewTitle = (TextView) viewItem.findViewById(R.id.textViewTitle);
        TextView textViewSubTitle = (TextView) viewItem.findViewById(R.id.textViewSubTitle);
        TextView textViewHeader = (TextView) viewItem.findViewById(R.id.textViewHeader);
        Button buttonNext = (Button) viewItem.findViewById(R.id.buttonNext);
        // A page is last when position + 1 equals the count; with 3 entries, only position 2 shows
        // the apply label and the others show the next label.
        if ((position + 1) == getCount()) {
            buttonNext.setText("Postular");
        } else {
            buttonNext.setText("Siguiente");
        }

        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same test runs again at click time with the captured position, so the button
                // acts as its label says.
                if ((position + 1) == getCount()) {
                    // Last page: check verification status before applying
                    validateStatusTOC();
                } else {
                    // Moves to the following page; this branch never runs on the last page, so the
                    // target stays below getCount.
                    viewPager.setCurrentItem(position + 1);
                }
            }
        });


        textViewTitle.setText(onboardingArrayList.get(position).getTitle());
        textViewSubTitle.setText(onboardingArrayList.get(position).getSubtitle());
        // -1 means the entry has no image, and the layout's default is left in place; any other
        // resource is drawn at 320 by 320 with the DefaultScene theme.
        if (onboardingArrayList.get(position).getImageResourse() != -1) {
            imageView.setImageBitmap(new SharedMethods(activity).
                    getCustomVectorDrawable(onboardingArrayList.get(position).getImageResourse(), 320, 320, R.style.DefaultScene));
        }

        // Index 0 puts the page first among the container's children; the pager finds pages
        // through isViewFromObject, not by child order.
        container.addView(viewItem, 0);
        return viewItem;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // True only for the view returned by instantiateItem, because that view is used as its own
        // key.
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
    }

    @Override
    public Parcelable saveState() {
        // Returning null saves no adapter state, and restoreState above ignores whatever it is
        // given.
        return null;
    }

    private void validateStatusTOC() {
        // The dialog is dismissed first in the callback, before the branch, so it closes on
        // success and on error alike.
        uiUtils.showProgressDialog();
        new RocketpinAPI(activity).statusTOC
                (new OnFinishThreadListener() {
                    @Override
                    public void onFinish(RocketpinError err, Object value) {
                        uiUtils.dismissProgressDialog();
                        if (err.ifNotError()) {
                            TOC toc = (TOC) value;
                            // Each status is null-checked before equals so a missing field falls
                            // to the verification branch instead of throwing; both must be exactly
                            // "confirmed".
                            if (toc.getFaceVsDocStatus() != null
                                    && toc.getFaceVsDocStatus().equals("confirmed")
                                    && toc.getFaceVsFaceStatus() != null
                                    && toc.getFaceVsFaceStatus().equals("confirmed")) {
                                // finish() only schedules the activity's destruction, so the
                                // activity can still start the next screen on the following line.
                                activity.finish();
                                IntentManager.getInstance().goNextActivity(activity, ProAgentEndActivity.class);
                            } else {
                                // Any other status combination, including a null one, sends the
                                // user to verification with the fetched TOC and an empty string
                                // argument.
                                IntentManager.getInstance().goVerificateUserForResult(activity,null,toc,"");
                            }
                        } else {
                            // Reached when err.ifNotError() is false; value is not read in this
                            // case.
                            Toast.makeText(activity, "Verificación Incorrecta, Intenta nuevamente", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

    }


}
