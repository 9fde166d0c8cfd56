/*
 * Declares the callbacks that application-form code uses to reach its host. They cache KeysActions
 * and read dependencies per phone number, and toggle visibility by a sentence string. They also
 * update child views from action lists, report incomplete pages, change the visible page and
 * submit the form from a view.
 */
package com.lanvaria.myseryshop492187.activities.applicationform;

import android.view.View;

import com.lanvaria.myseryshop492187.models.IncompletePage;
import com.lanvaria.myseryshop492187.models.KeysActions;
import com.lanvaria.myseryshop492187.models.dynamicsView.Dependency;

import java.util.ArrayList;

public interface ApplicationFormComunicator {

    void setViewKeysCache(ArrayList<KeysActions> viewKeysCache, String phoneNumber);

    ArrayList<KeysActions> getViewKeysCache(String phoneNumber);

    void updateFormVisivility(String sentence, boolean isVisible);

    void updateChildrenViewNew(ArrayList<String> actionNext, ArrayList<String> acctionNextRequired);

    void updateChildrenView(ArrayList<String> actionNext, ArrayList<String> acctionNextRequired);

    ArrayList<Dependency> getDependencies(String phoneNumber);

    boolean containsDependency(String viewId);

    boolean isMatch(String text);

    /**
     * allPages selects between checking every page and checking only pageNumber, and the result
     * lists the pages found incomplete.
     */
    ArrayList<IncompletePage> isPagesCompletes(int pageNumber, boolean allPages);

    void changeViewPage(int currentItem);

    void putApplicationForm(View view);

}
