/*
 * Base activity for screens that need shared helpers, a configurable action bar and common menu
 * handling. Subclasses call initActivity after setContentView so that activity, sharedMethods,
 * uiUtils and dynamicsTexts are set before use; each of these fields stays null until then. The
 * base context is wrapped by ViewPump so view inflation goes through its interceptors. The options
 * menu adds a home item beside the up arrow.
 */
package com.lanvaria.myseryshop492187.activities;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.utils.DynamicsTexts;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.SharedMethods;
import com.lanvaria.myseryshop492187.utils.UIUtils;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

public class BaseActivity extends AppCompatActivity {

	public Activity activity;
	public Menu mMenu;
	public SharedMethods sharedMethods;
	public DynamicsTexts dynamicsTexts;
	private UIUtils uiUtils;

	/**
	 * Builds the helpers from this instance. It must run before setActionBar, which reads activity
	 * to get the colour resource.
	 */
	public void initActivity() {
		this.activity = this;
		sharedMethods = new SharedMethods(this);
		uiUtils = new UIUtils(activity);
		dynamicsTexts = new DynamicsTexts(activity);
	}

	/**
	 * Style 1 uses the white back arrow on a primary_dark bar. Any other value keeps the current
	 * bar background and uses the plain ic_back arrow. The subtitle is cleared so an earlier one
	 * does not linger.
	 */
	public void setActionBar(String title, int style) {
		getSupportActionBar().show();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (style == 1) {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_white);
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.primary_dark) ) ); ;
		} else {
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);
		}
		getSupportActionBar().setTitle(title);
		getSupportActionBar().setSubtitle(null);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.mMenu = menu;
		getMenuInflater().inflate(R.menu.base_activity_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			super.onBackPressed();
			return true;
		// Opens home through IntentManager and then also closes this screen.
		case R.id.action_home:
			IntentManager.getInstance().goHome(this);
			super.onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public UIUtils getUiUtils() {
		return uiUtils;
	}

}
