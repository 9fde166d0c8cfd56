/*
 * A form screen that only inflates its layout, with its context wrapped by ViewPump so that
 * inflated views pass through the library's interceptors.
 */
package com.lanvaria.myseryshop492187.activities;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class ProAgentFormActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pro_agent_form);
    }

    /**
     * Wraps the base context with ViewPump
     **/
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
