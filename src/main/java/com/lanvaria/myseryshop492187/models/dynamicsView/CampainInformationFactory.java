/*
 * Builds a campaign-information view chosen by a CampainInformation's type: "image", "text" or
 * "video". The constructor stores the activity used for inflation in a static field, so a factory
 * must be constructed before the static getView is called. Every later getView call then uses the
 * activity from the most recent construction.
 */
package com.lanvaria.myseryshop492187.models.dynamicsView;

import android.app.Activity;
import android.view.View;

import com.lanvaria.myseryshop492187.models.CampainInformation;

public class CampainInformationFactory {
    private static Activity activity;
    public CampainInformationFactory(Activity activityFromList) {
        CampainInformationFactory.activity = activityFromList;
    }

    public static View getView(CampainInformation campainInformation) {
        CampainInformationView campainInformationView = null;

        switch (campainInformation.getType()) {
            case "image":
                campainInformationView = new CampainInformationImage(activity, campainInformation);
                break;
            case "text":
                campainInformationView = new CampainInformationText(activity, campainInformation);
                break;
            case "video":
                campainInformationView = new CampainInformationVideo(activity, campainInformation);
                break;
        }

        return campainInformationView.getView();
    }

}
