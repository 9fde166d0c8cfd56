/*
 * Lets the settings fragments ask their host activity for the bank name, bank account type and
 * phone company option lists.
 */
package com.lanvaria.myseryshop492187.activities.profile;

import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;

import java.util.ArrayList;

public interface SettingsComunicator {

    ArrayList<ViewComponentOptions> getBanksNameOptions();

    ArrayList<ViewComponentOptions> getBankAcconutTypesOptions();

    ArrayList<ViewComponentOptions> getPhoneCompanyNamesOptions();


}
