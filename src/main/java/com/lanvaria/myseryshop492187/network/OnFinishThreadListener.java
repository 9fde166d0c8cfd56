/*
 * Completion callback that the tasks call with an error holder and a result.
 */
package com.lanvaria.myseryshop492187.network;

import com.lanvaria.myseryshop492187.models.RocketpinError;

abstract public class OnFinishThreadListener {

    abstract public void onFinish(RocketpinError rocketpinError, Object result);

}
