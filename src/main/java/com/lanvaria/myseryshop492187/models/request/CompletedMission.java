package com.lanvaria.myseryshop492187.models.request;

/**
 * A request body holding one flag; this class offers no setter to change it.
 */
public class CompletedMission {

    // Indica si los datos fueron completados. En ningún momento, el true
    // se cambia a false
    boolean is_data_completed = true;
}
