/*
 * Builds the splash activity under Robolectric from a MAIN intent and runs it through setup. It
 * then checks that the intent waitForNextActivity returns for it names SelectCountryActivity as
 * its component class.
 */
package com.lanvaria.myseryshop492187;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lanvaria.myseryshop492187.activities.SplashActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.SelectCountryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstLaunchGoesToCountrySelection() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        assertEquals(SelectCountryActivity.class.getName(), waitForNextActivity(splash).getComponent().getClassName());
    }
}
