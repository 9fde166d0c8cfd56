/*
 * Starts every screen in the app from a calling Activity. Each method builds an explicit Intent
 * for one target screen, stores its inputs as extras under the key constants declared here, and
 * starts it from the origin. Some methods use request codes (Cons values, 7000, 8000 or one
 * carried by the data) so the answer comes back to the origin's onActivityResult. Models are
 * either put in directly or turned into JSON strings with Gson, which the target must parse back
 * into the same model type. goProAgent is the one asynchronous path: it fetches the user before it
 * decides which screen to open. The singleton holds no other state, so each call depends only on
 * its arguments.
 */
package com.lanvaria.myseryshop492187.utils;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityOptionsCompat;

import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.R;
import com.lanvaria.myseryshop492187.activities.ChooseOnMapActivity;
import com.lanvaria.myseryshop492187.activities.FullScreenImage;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.activities.MapsDetailActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.CheckoutSMUActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.ImageGridActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.ScanMissionList;
import com.lanvaria.myseryshop492187.activities.applicationform.toc.VerificateUserActivity;
import com.lanvaria.myseryshop492187.activities.camera.scan.CameraScannerActivity;
import com.lanvaria.myseryshop492187.activities.camera.scan.FullScannerActivity;
import com.lanvaria.myseryshop492187.activities.filters.FilterListActivity;
import com.lanvaria.myseryshop492187.activities.filters.SetFirstLocationFilterActivity;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.activities.login.smsvalidation.PhoneInputActivity;
import com.lanvaria.myseryshop492187.activities.login.smsvalidation.ValidationCodeActivity;
import com.lanvaria.myseryshop492187.activities.missions.MissionDetailsActivity;
import com.lanvaria.myseryshop492187.activities.missions.MissionsListActivity;
import com.lanvaria.myseryshop492187.activities.missions.MyRoutesActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentEndActivity;
import com.lanvaria.myseryshop492187.activities.profile.AddBankAccountActivity;
import com.lanvaria.myseryshop492187.activities.profile.AddPhoneAccountActivity;
import com.lanvaria.myseryshop492187.activities.profile.InputDataActivity;
import com.lanvaria.myseryshop492187.activities.profile.MyAccountsActivity;
import com.lanvaria.myseryshop492187.activities.profile.OrderDetailsActivity;
import com.lanvaria.myseryshop492187.activities.profile.OrdersHistoryActivity;
import com.lanvaria.myseryshop492187.activities.profile.ProfileActivity2;
import com.lanvaria.myseryshop492187.activities.profile.SettingsActivity;
import com.lanvaria.myseryshop492187.models.Campain;
import com.lanvaria.myseryshop492187.models.CampainInformation;
import com.lanvaria.myseryshop492187.models.InputData;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.User;
import com.lanvaria.myseryshop492187.models.Wallet;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;

import java.io.Serializable;
import java.util.ArrayList;

public class IntentManager {

	/**
	 * Created lazily by getInstance. There are no other fields, so every instance would behave the
	 * same way.
	 */
	private static IntentManager instance;

	private IntentManager() {
	}

	/**
	 * These key constants are the contract with the receiving activities. Changing a string value
	 * breaks any screen that reads that extra, even if the code still compiles.
	 */
	public static final String PAGE = "page";

	public static final String DOCUMENT = "document";

	public static final String AMMOUNT = "ammount";

	public static final String TYPE = "type";

	public static final String MISSIONS = "missions";

	public static final String TOC = "toc";

	public static final String IMAGE_URL = "imageUrl";

	public static final String MISSION_ID = "missionId";

	public static final String WALLET_TYPE = "walletType";

	public static final String RECORD_AUDIO = "recordAudio";

	public static final String CAMPAIN_TYPE = "campainType";

	public static final String FORM_BUILDER_ID = "formBuilderId";

	public static final String CAMPAIN_ID = "campainId";

	/**
	 * LATITUDE and LONGITUDE hold doubles. The targets must read them as doubles, because Bundle
	 * lookups are type specific.
	 */
	public static final String LATITUDE = "lat";

	public static final String LONGITUDE = "lng";

	public static final String BARCODE = "barCode";

	public static final String CAMPAIN_STRING = "campainString";

	/**
	 * Holds the Gson JSON of an InputData, not the object itself.
	 */
	public static final String INPUT_DATA_STRING = "inputDataString";
	
	public static final String CAMPAIN = "campain";

	public static final String MISSION = "mission";

	public static final String MISSION_STRING = "missionString";

	public static final String VERIFICATION_HYPERLINK_URL = "HyperlinkUrl";

	public static final String VERIFICATION_HYPERLINK_URLS = "HyperlinkUrls";

	public static final String VERIFICATION_ATTACHMENT_URL = "AttachmentUrl";
	/**
	 * The string value is the same as the constant's name. It goes with MISSION and TOC into
	 * VerificateUserActivity.
	 */
	public static final String DOC_TRIGGER_ACTION = "DOC_TRIGGER_ACTION";
	
	public static final String IS_HOME_CHECK = "isHomeCheck";
	public static final String HOME_CHECK_BODY = "homeCheckBody";
	public static final String HOME_CHECK_TITLE = "homeCheckTitle";

	public static final String IS_RE_LOGIN = "isReLogin";

	public static final String FACEBOOK = "facebook";

	/**
	 * The first call creates the instance and later calls return that same one. The check is not
	 * synchronized.
	 */
	public static IntentManager getInstance() {
		if(instance == null) {
			instance = new IntentManager();
		}
		return instance;
	}

	public void goFullScannerActivity(Activity origin, String missionId) {
		Intent intent = new Intent(origin, FullScannerActivity.class);
		intent.putExtra(MISSION_ID, missionId);
		origin.startActivity(intent);
	}

	public void goScanMissionList(Activity origin, String missionId) {
		Intent intent = new Intent(origin, ScanMissionList.class);
		intent.putExtra(MISSION_ID, missionId);
		origin.startActivity(intent);
	}
	
	public void goVerificateUser(Activity origin, Mission mission) {
		Intent intent = new Intent(origin, VerificateUserActivity.class);
		intent.putExtra(MISSION, mission);
		origin.startActivity(intent);
	}
	
	/**
	 * Uses the literal key "categoryId" rather than a constant. ImageGridActivity must read it
	 * with the same literal and as an int.
	 */
	public void goImageGridActivity(Activity origin, int categoryId) {
		Intent intent = new Intent(origin, ImageGridActivity.class);
		intent.putExtra("categoryId", categoryId);
		origin.startActivity(intent);
	}

	public void goCheckoutSMU(Activity origin, String missionId) {
		Intent intent = new Intent(origin, CheckoutSMUActivity.class);
		intent.putExtra(MISSION_ID, missionId);
		origin.startActivity(intent);
	}

	/**
	 * Takes the builder id, audio flag, id, campaign type and coordinates from mission, so mission
	 * and its address must not be null. campainInformation may be null: the text extras then
	 * become empty strings and the URL list an empty ArrayList, so the form always finds every
	 * key.
	 */
	public void goApplicationForm(Activity origin, Mission mission, boolean isHomeCheck, CampainInformation campainInformation) {
		Intent intent = new Intent(origin, ApplicationFormActivity.class);
		intent.putExtra(FORM_BUILDER_ID, mission.getBuilderId());
		intent.putExtra(RECORD_AUDIO, mission.isRecordAudio());
		intent.putExtra(MISSION_ID, mission.getId());
		intent.putExtra(CAMPAIN_TYPE, mission.getCampainType());
		intent.putExtra(LATITUDE, mission.getAddress().getLatitude());
		intent.putExtra(LONGITUDE, mission.getAddress().getLongitude());

		intent.putExtra(IS_HOME_CHECK, isHomeCheck);
		intent.putExtra(HOME_CHECK_TITLE, campainInformation != null ?  campainInformation.getTitle() : "");
		intent.putExtra(HOME_CHECK_BODY, campainInformation != null ?  campainInformation.getBody() : "");
		intent.putExtra(VERIFICATION_ATTACHMENT_URL, campainInformation != null ?  campainInformation.getAttachmentUrl() : "");
		intent.putExtra(VERIFICATION_HYPERLINK_URL, campainInformation != null ?  campainInformation.getHyperlinkUrl() : "");
		// The cast selects the putExtra(String, Serializable) overload. It fails at run time if
		// getHyperlinkUrls returns a list type that is not Serializable.
		intent.putExtra(VERIFICATION_HYPERLINK_URLS, campainInformation != null ?  (Serializable) campainInformation.getHyperlinkUrls() : new ArrayList<String>());

		// CLEAR_TASK with NEW_TASK removes the whole back stack, including origin. The form then
		// becomes the task's root, and Back leaves the app instead of returning to the caller.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		origin.startActivity(intent);
	}

	/**
	 * This barcode entry into the form sets only BARCODE and MISSION_ID. Every home-check and
	 * verification extra is absent, so the form gets its defaults for them.
	 */
	public void goApplicationForm(Activity origin, String barCode, String missionId) {
		Intent intent = new Intent(origin, ApplicationFormActivity.class);
		intent.putExtra(BARCODE, barCode);
		intent.putExtra(MISSION_ID, missionId);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		origin.startActivity(intent);
	}

	public void goLogin(Activity origin) {
		goNextActivity(origin, LoginActivity.class);
	}

	/**
	 * Opens the same LoginActivity as goLogin but adds the boolean FACEBOOK extra set to true.
	 */
	public void goFirstLoginWithFacebook(Activity origin) {
		Intent intent = new Intent(origin, LoginActivity.class);
		intent.putExtra(FACEBOOK, true);
		origin.startActivity(intent);
	}

	/**
	 * location is optional: when it is null, no coordinate extras are written. The transition
	 * options are used only when SDK_INT is above 21 and options is not null; otherwise the screen
	 * starts without a shared-element animation.
	 */
	public void goMissionsList(Activity origin, int campainId, ActivityOptionsCompat options, Location location) {
		Intent intent = new Intent(origin, MissionsListActivity.class);
		intent.putExtra(CAMPAIN_ID, campainId);
		if (location != null) {
			intent.putExtra(LATITUDE, location.getLatitude());
			intent.putExtra(LONGITUDE, location.getLongitude());
		}
		if (Build.VERSION.SDK_INT > 21 && options != null) {
			origin.startActivity(intent, options.toBundle());
		} else {
			origin.startActivity(intent);
		}
	}

	public void goPhoneInputActivity(Activity origin, boolean isReLogin) {
		Intent intent = new Intent(origin, PhoneInputActivity.class);
		intent.putExtra(IS_RE_LOGIN, isReLogin);
		origin.startActivity(intent);
	}

	/**
	 * ammount is stored as a float, so OrderDetailsActivity must read a float under AMMOUNT.
	 * goTransactionHistory also writes AMMOUNT, with whatever type getTotalCharged returns.
	 */
	public void goOrderDetailsActivity(Activity origin, int type, String walletType, float ammount) {
		Intent intent = new Intent(origin, OrderDetailsActivity.class);
		intent.putExtra(WALLET_TYPE, walletType);
		intent.putExtra(TYPE, type);
		intent.putExtra(AMMOUNT, ammount);
		origin.startActivity(intent);
	}

	public void goValidationCodeActivity(Activity origin, boolean isReLogin) {
		Intent intent = new Intent(origin, ValidationCodeActivity.class);
		intent.putExtra(IS_RE_LOGIN, isReLogin);
		origin.startActivity(intent);
	}

	/**
	 * A generic start with no extras and no flags. goLogin, goMyAccounts, goAddBankAccount,
	 * goAddPhoneAccount and goProAgent all build on it.
	 */
	public void goNextActivity(Activity origin, Class<?> nextActivity) {
        Intent intent = new Intent(origin, nextActivity);
        origin.startActivity(intent);
	}
	
	/**
	 * The scan result comes back to origin's onActivityResult with request code
	 * Cons.SCANNER_REQUEST. Likewise goFiltersActivity uses Cons.FILTERS_REQUEST.
	 */
	public void goScannerActivity(Activity origin) {
		Intent intent = new Intent(origin, CameraScannerActivity.class);
		origin.startActivityForResult(intent, Cons.SCANNER_REQUEST);
	}

	public void goFiltersActivity(Activity origin) {
		Intent intent = new Intent(origin, FilterListActivity.class);
		origin.startActivityForResult(intent, Cons.FILTERS_REQUEST);
	}

	public void goSettingsActivity(Activity origin, int page) {
		Intent intent = new Intent(origin, SettingsActivity.class);
		intent.putExtra(PAGE, page);
		origin.startActivity(intent);
	}

	/**
	 * The address name goes under the literal key "addressName", which is not one of the shared
	 * constants.
	 */
	public void goMapsDetails(
			Activity origin, double latitude, double longitude, String address) {
		Intent intent = new Intent(origin, MapsDetailActivity.class);
		intent.putExtra(LATITUDE, latitude);
		intent.putExtra(LONGITUDE, longitude);
		intent.putExtra("addressName", address);
		origin.startActivity(intent);
	}

	/**
	 * The result comes back with request code 8000. Unlike goVerificateUser, this version also
	 * passes the terms object and the trigger action.
	 */
	public void goVerificateUserForResult(Activity origin, Mission mission, TOC toc, String docTriggerAction) {
		Intent intent = new Intent(origin, VerificateUserActivity.class);
		intent.putExtra(MISSION, mission);
		intent.putExtra(TOC, toc);
		intent.putExtra(DOC_TRIGGER_ACTION, docTriggerAction);
		origin.startActivityForResult(intent, 8000);
	}
	
	/**
	 * overridePendingTransition must run right after startActivity, so that the slide animation
	 * applies to the transition just started.
	 */
	public void goMyAccounts(Activity origin) {
		goNextActivity(origin, MyAccountsActivity.class);
		origin.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	public void goAddBankAccount(Activity origin) {
		goNextActivity(origin, AddBankAccountActivity.class);
		origin.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	public void goAddPhoneAccount(Activity origin) {
		goNextActivity(origin, AddPhoneAccountActivity.class);
		origin.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
	}
	
	/**
	 * Shows a progress dialog, then asks the API for the current user. The callback runs later, so
	 * origin may have finished by then. The dialog is dismissed first whatever the outcome.
	 */
	public void goProAgent(final Activity origin) {
		final UIUtils utils = new UIUtils(origin);
		utils.showProgressDialog();
		new RocketpinAPI(origin).getMe(new OnFinishThreadListener() {
			
			@Override
			public void onFinish(RocketpinError e, Object data) {
				utils.dismissProgressDialog();
				if(e.ifNotError()) {
					User user = (User) data;
					// Routing after a successful fetch: a user who already applied goes to the end
					// screen. A disapproved last application blocks retrying for a day. Any other
					// state opens the application screen.
					if(user.isProAgentPostulated()) {
						goNextActivity(origin, ProAgentEndActivity.class);
					} else if(user.getProagentLastPostulation().getState().equals("disapproved")){
						// A rejected postulation can be retried after one day (in seconds)
						long date = System.currentTimeMillis() / 1000L - user.getProagentLastPostulation().getUpdatedAt();
						// For example, if updatedAt was 3600 seconds ago, 3600 < 86400, so only
						// the toast shows. At 90000 seconds, the application screen opens.
						if(date < 86400) {
							Toast.makeText(origin, "Postulación rechazada", Toast.LENGTH_SHORT).show();
						} else {
							goNextActivity(origin, ProAgentActivity.class);				
						}
					} else {
						goNextActivity(origin, ProAgentActivity.class);
					}
					

					// This runs after every successful fetch, including the branch where only a
					// toast was shown.
					origin.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
				}
				else {
					// When the fetch fails, only a toast appears and no screen opens.
					Toast.makeText(origin, "No se ha podido cargar la información", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * The mission is sent as a JSON string under MISSION_STRING. This is the only goMissionDetails
	 * overload that starts without a request code, so origin gets no result back.
	 */
	public void goMissionDetails(Activity origin, Mission mission, ActivityOptionsCompat options, Location location) {
		Gson gson = new Gson();
		String missionJson = gson.toJson(mission);
		Intent intent = new Intent(origin, MissionDetailsActivity.class);
		intent.putExtra(MISSION_STRING, missionJson);
		if (location != null) {
			intent.putExtra(LATITUDE, location.getLatitude());
			intent.putExtra(LONGITUDE, location.getLongitude());
		}
		if (Build.VERSION.SDK_INT > 21 && options != null) {
			origin.startActivity(intent, options.toBundle());
		}
		else {
			origin.startActivity(intent);
		}
	}

	/**
	 * An implicit VIEW intent: the system chooses an app for the URL. If no app can handle it,
	 * startActivity throws ActivityNotFoundException.
	 */
	public void viewTerms(Activity origin, String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		origin.startActivity(i);
	}
	
	/**
	 * The whole list is sent as one JSON array string under MISSIONS. MyRoutesActivity must parse
	 * it back into a list of Mission.
	 */
	public void goMyRouteActivity(Activity origin, ArrayList<Mission> missions) {
		Gson gson = new Gson();
		String missionsJson = gson.toJson(missions);
		Intent intent = new Intent(origin, MyRoutesActivity.class);
		intent.putExtra(MISSIONS, missionsJson);
		origin.startActivity(intent);
	}

	/**
	 * Uses request code 7000, the same as the id-based and campaign-based overloads. origin
	 * therefore cannot tell by the code which of these opened the details screen.
	 */
	public void goMissionDetailsFromMyMissions(Activity origin, Mission mission) {
		Gson gson = new Gson();
		String missionJson = gson.toJson(mission);
		Intent intent = new Intent(origin, MissionDetailsActivity.class);
		intent.putExtra(MISSION_STRING, missionJson);
		origin.startActivityForResult(intent, 7000);
	}

	/**
	 * Sends only the mission id, so MissionDetailsActivity has to get the rest of the mission by
	 * itself.
	 */
	public void goMissionDetails(Activity origin, String missionId, ActivityOptionsCompat options) {
		Intent intent = new Intent(origin, MissionDetailsActivity.class);
		intent.putExtra(MISSION_ID, missionId);
		if (Build.VERSION.SDK_INT > 21 && options != null) {
			origin.startActivityForResult(intent, 7000, options.toBundle());
		}
		else {
			origin.startActivityForResult(intent, 7000);
		}
	}

	/**
	 * Sets only CAMPAIN_STRING. The other ways into MissionDetailsActivity set MISSION_STRING or
	 * MISSION_ID instead, so each call gives the screen one of these three keys.
	 */
	public void goMissionDetails(Activity origin, Campain campain, ActivityOptionsCompat options) {
		Gson gson = new Gson();
		String campainJson = gson.toJson(campain);
		Intent intent = new Intent(origin, MissionDetailsActivity.class);
		intent.putExtra(CAMPAIN_STRING, campainJson);
		if (Build.VERSION.SDK_INT > 21 && options != null) {
			origin.startActivityForResult(intent, 7000, options.toBundle());
		}
		else {
			origin.startActivityForResult(intent, 7000);
		}
	}
	
	public void goProfile(Activity origin, ActivityOptionsCompat options) {
		Intent intent = new Intent(origin, ProfileActivity2.class);
		if (Build.VERSION.SDK_INT > 21 && options != null) {
			origin.startActivity(intent, options.toBundle());
		} else {
			origin.startActivity(intent);
		}
	}

	/**
	 * Clears the task so that Home becomes its root, then finishes origin.
	 */
	public void goHome(Activity origin) {
		Intent intent = new Intent(origin, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		origin.startActivity(intent);
		origin.finish();
	}
	
	/**
	 * Asks the package manager for this app's own launcher intent, clears the task with it, and
	 * finishes origin. The app starts again from its launch screen.
	 */
	public void restartApp(Activity origin) {
		Intent mStartActivity = origin.getBaseContext().getPackageManager()
				.getLaunchIntentForPackage(origin.getBaseContext().getPackageName());
		mStartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		origin.startActivity(mStartActivity);
		origin.finish();
	}

	/**
	 * Uses the same request code as goChooseOnMap, so origin's onActivityResult handles both
	 * results under Cons.CHOOSE_ON_MAP_REQUEST.
	 */
	public void goSetFirstLocation(Activity origin) {
		origin.startActivityForResult(new Intent(origin, SetFirstLocationFilterActivity.class), Cons.CHOOSE_ON_MAP_REQUEST);
	}

	public void goChooseOnMap(Activity origin) {
		origin.startActivityForResult(new Intent(origin, ChooseOnMapActivity.class), Cons.CHOOSE_ON_MAP_REQUEST);
	}

	public void goFullScreenImage(Activity origin, String imageUrl, ActivityOptionsCompat options) {
		Intent intent = new Intent(origin, FullScreenImage.class);
		intent.putExtra(IMAGE_URL, imageUrl);
		if (Build.VERSION.SDK_INT > 21 && options != null) {
			origin.startActivity(intent, options.toBundle());
		} else {
			origin.startActivity(intent);
		}
	}

	/**
	 * Passes the wallet's total charged and its type, not the Wallet object itself.
	 */
	public void goTransactionHistory(Activity origin, Wallet wallet) {
		Intent intent = new Intent(origin, OrdersHistoryActivity.class);
		intent.putExtra(AMMOUNT, wallet.getTotalCharged());
		intent.putExtra(TYPE, wallet.getType());
		origin.startActivity(intent);
	}

	/**
	 * The request code comes from the InputData itself, so the caller decides which
	 * onActivityResult branch gets the answer. data must not be null.
	 */
	public void goInputDataActivity(Activity origin, InputData data) {
		Intent intent = new Intent(origin, InputDataActivity.class);
		Gson gson = new Gson();
		String inputDataString = gson.toJson(data);
		intent.putExtra(INPUT_DATA_STRING, inputDataString);
		origin.startActivityForResult(intent, data.getRequestCode());
    }

}
