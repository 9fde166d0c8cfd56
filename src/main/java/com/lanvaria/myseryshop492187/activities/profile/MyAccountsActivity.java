package com.lanvaria.myseryshop492187.activities.profile;

import android.os.Bundle;

import com.lanvaria.myseryshop492187.activities.BaseActivity;

/**
 * onCreate only runs the base class setup.
 */
public class MyAccountsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // TODO: Crear layout de cuentas mias
    }
}
