package com.lanvaria.myseryshop492187.activities.profile;

/**
 * Implemented by the profile screen that hosts the profile tabs.
 */
public interface ProfileComunicator {

}
