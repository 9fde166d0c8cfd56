/*
 * Completion callback taking an error holder, a result and a total row count.
 */
package com.lanvaria.myseryshop492187.network;

import com.lanvaria.myseryshop492187.models.RocketpinError;

abstract public class OnFinishGetMissionsListener {

    abstract public void onFinish(RocketpinError rocketpinError, Object result, int total_rows);

}
