/*
 * Drives the account screens end to end under Robolectric against a BackendServer. Each test seeds
 * app state through the app's own preference and API classes, starts activities directly, types
 * into views and clicks, then checks which activity was launched next and what the server received
 * or stored. Static helpers wrap the repeated steps: saving a country, marking the first run done,
 * logging in, starting screens, reading dialogs and toasts, toggling the network and searching the
 * server's request log. Order matters throughout: a country is saved before login or sign-up, and
 * the main looper is idled after clicks so posted work and dialogs exist before assertions read
 * them.
 */
package com.lanvaria.myseryshop492187;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.activities.HomeActivity;
import com.lanvaria.myseryshop492187.activities.SplashActivity;
import com.lanvaria.myseryshop492187.activities.TermsActivity;
import com.lanvaria.myseryshop492187.activities.login.ForgotPassActivity;
import com.lanvaria.myseryshop492187.activities.login.LoginActivity;
import com.lanvaria.myseryshop492187.activities.login.SignUpActivity;
import com.lanvaria.myseryshop492187.activities.login.smsvalidation.PhoneInputActivity;
import com.lanvaria.myseryshop492187.activities.login.smsvalidation.ValidationCodeActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.FirstLogin;
import com.lanvaria.myseryshop492187.activities.tutorials.InitialGreetingActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.OnboardingActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.SelectCountryActivity;
import com.lanvaria.myseryshop492187.activities.tutorials.WelcomeShopper;
import com.lanvaria.myseryshop492187.models.Country;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.Rocketpin;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/** Launch routing, country, intro, login, Facebook, sign-up, forgot password, phone, welcome, terms. */
public class AccountTest extends AppTestBase {

    /**
     * Application context used to read stored preferences and the stored user; set again before
     * every test.
     */
    private Context app;

    @Before
    public void freshApp() {
        // Permission is granted before any screen starts, so code that reads device identifiers on
        // creation does not hit a missing-permission path.
        newProcess();
        app = RuntimeEnvironment.getApplication();
    }

    /** The app reads the device's data (SharedMethods.getDeviceImei) as it may on a device. */
    static void newProcess() {
        // The grant is made on the shadow of the application, so runtime permission checks pass
        // with no prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    static void chooseCountry(BackendServer backend, int index) {
        // Parses entry `index` of the server's country list into a Country with Gson and saves it
        // as the app's preference. Tests pair index 1 with the _ar onboarding strings.
        new SharedPreferencesManager().saveCountry(RuntimeEnvironment.getApplication(), new Gson().fromJson(backend.list("countries").get(index), Country.class));
    }

    static void finishFirstRun() {
        // Stores "validated" under the first_time key; the launch tests call this after choosing a
        // country before starting the splash screen.
        new SharedPreferencesManager().setStringPreference(RuntimeEnvironment.getApplication(), "first_time", "validated");
    }

    /** Logs in through the app's own API client, which stores the user as the app does. */
    static void logIn(BackendServer backend, String email) {
        // The country is saved before the login request, the same order the screens follow.
        chooseCountry(backend, 0);
        // One-element array so the anonymous listener, which may only capture effectively final
        // locals, can flip the flag.
        boolean[] done = {false};
        // The listener ignores both error and result, so a failed login still returns here;
        // callers check the outcome through the stored user or later screens.
        new RocketpinAPI(RuntimeEnvironment.getApplication()).login(email, "secreto123", new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError error, Object result) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        // Idles the main looper so work the client posted there around the callback has run before
        // the caller continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() moves the activity through create, start, resume and visible, so its views are
        // inflated and attached when it is returned.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static <T extends Activity> T start(Class<T> type) {
        // Explicit intent to the class itself, for screens that need no extras.
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    static String next(Activity activity) {
        // Yields the fully qualified class name of the activity this one launched, which tests
        // compare with Class.getName().
        return waitForNextActivity(activity).getComponent().getClassName();
    }

    /**
     * setText bypasses key events and input filters, though any text watchers on the field still
     * fire.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling lets handlers, fragment transactions and dialogs posted by the click finish
        // before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The message of the app's latest custom dialog (UIUtils), once one is showing. */
    static String dialogMessage() {
        // All three conditions are needed: a dialog can exist before it shows, and only the app's
        // custom layout holds textViewMessage.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage)).getText().toString();
    }

    static void pressDialog(int buttonId) {
        // Called only for its wait, so the button is pressed once the dialog is up; the message is
        // discarded.
        dialogMessage();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps row `index` of the list in the dialog fragment shown under `tag`. */
    static void pick(FragmentActivity activity, String tag, int index) {
        // Fragment transactions commit asynchronously, so the tag lookup is retried until the
        // dialog fragment is added.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
        ListView list = dialog.findViewById(R.id.listViewSelect);
        // getChildAt returns laid-out rows only, so `index` must be a row that is currently
        // visible in the list.
        list.performItemClick(list.getChildAt(index), index, list.getAdapter().getItemId(index));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the device off the network and returns what it was on. */
    static NetworkInfo goOffline() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With a null active network, getActiveNetworkInfo returns null to the app; the previous
        // value is handed back so goOnline can restore it.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return network;
    }

    static void goOnline(NetworkInfo network) {
        // Pass the value goOffline returned; passing null keeps the device offline.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
    }

    /** Whether the app's latest dialog, its progress spinner included, is still up. */
    static boolean dialogShowing() {
        // Idles first so a dialog dismissed by posted work is already closed when checked.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
    }

    /** The page of the pager that shows this title. */
    static View page(ViewPager pager, String title) {
        // Only the pager's attached children are scanned, so the page must currently be created by
        // the adapter; titles are compared exactly.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (((TextView) pager.getChildAt(i).findViewById(R.id.textViewTitle)).getText().toString().equals(title)) {
                return pager.getChildAt(i);
            }
        }
        // Fails the test with the missing title in the message.
        throw new AssertionError("no page " + title);
    }

    static boolean received(BackendServer backend, String methodAndPath) {
        // Prefix match on "METHOD path", so "GET /api/missions" also matches that path with a
        // query string or a longer path.
        return backend.requests().stream().anyMatch(r -> (r.method() + " " + r.path()).startsWith(methodAndPath));
    }

    static BackendServer.Received last(BackendServer backend, String methodAndPath) {
        // Each match overwrites `found`, so the latest matching request wins; null when nothing
        // matches, and calling body() or path() on it then throws.
        BackendServer.Received found = null;
        for (BackendServer.Received r : backend.requests()) {
            if ((r.method() + " " + r.path()).startsWith(methodAndPath)) found = r;
        }
        return found;
    }

    @Test
    public void launchOfLoggedInShopperLoadsMissionsAndOpensHome() {
        // With a session and a finished first run, the splash fetches missions and campaigns and
        // then opens home.
        logIn(backend, "ana.rojas@example.com");
        finishFirstRun();
        SplashActivity splash = start(SplashActivity.class, new Intent(Intent.ACTION_MAIN));
        assertEquals(HomeActivity.class.getName(), next(splash));
        assertTrue(received(backend, "GET /api/missions"));
        assertTrue(received(backend, "GET /api/campains"));
    }

    @Test
    public void launchRoutesByCountryAndSession() {
        // Country and finished first run but no session: the splash routes to login.
        chooseCountry(backend, 0);
        finishFirstRun();
        assertEquals(LoginActivity.class.getName(), next(start(SplashActivity.class, new Intent(Intent.ACTION_MAIN))));

        // A token the server no longer knows ends on the login screen.
        logIn(backend, "ana.rojas@example.com");
        // Only the stored token is overwritten, so the splash still finds a stored user but sends
        // a token the server rejects.
        Rocketpin.getInstance().getUser(app).setAuthenticationToken("caducado");
        assertEquals(LoginActivity.class.getName(), next(start(SplashActivity.class, new Intent(Intent.ACTION_MAIN))));
    }

    @Test
    public void choosingACountrySavesItAndStartsTheIntro() {
        SelectCountryActivity select = start(SelectCountryActivity.class);
        ListView list = select.findViewById(R.id.listViewCountry);
        // The adapter fills once the server's country list arrives; the test expects four
        // countries.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 1 with id 1; the saved country is then expected to report "AR" as its short name.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(InitialGreetingActivity.class.getName(), next(select));
        assertEquals("AR", new SharedPreferencesManager().getSavedCountry(app).getShortNameISO3());
    }

    @Test
    public void introSlidesLeadToTheEntryChoice() {
        chooseCountry(backend, 1);
        InitialGreetingActivity greeting = start(InitialGreetingActivity.class);
        click(greeting, R.id.buttonNext);
        assertEquals(OnboardingActivity.class.getName(), next(greeting));

        // Started directly rather than from the greeting's intent; the titles looked up below are
        // the _ar strings matching the country saved at index 1.
        OnboardingActivity onboarding = start(OnboardingActivity.class);
        ViewPager pager = onboarding.findViewById(R.id.viewPagerOnboarding);
        // Each slide's own next button is pressed in turn, idling after each so the pager moves
        // and creates the next page before page() searches for it; the third press leads to
        // FirstLogin.
        for (int title : new int[]{R.string.onboarding_1_title_ar, R.string.onboarding_2_title_ar, R.string.onboarding_3_title_ar}) {
            page(pager, onboarding.getString(title)).findViewById(R.id.buttonNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(FirstLogin.class.getName(), next(onboarding));

        FirstLogin first = start(FirstLogin.class);
        click(first, R.id.buttonGoLogin);
        assertEquals(LoginActivity.class.getName(), next(first));
    }

    @Test
    public void emailLoginStoresTheSessionAndOpensHome() {
        chooseCountry(backend, 0);
        finishFirstRun();
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextDescription, "ana.rojas@example.com");
        type(login, R.id.textViewPassword, "secreto123");
        click(login, R.id.buttonLoginRocketpin);
        assertEquals(HomeActivity.class.getName(), next(login));
        // The token stored by the app must equal the one the server keeps for that user, showing
        // the session came from the login response.
        assertEquals(backend.user("ana.rojas@example.com").get("authentication_token").getAsString(),
                Rocketpin.getInstance().getUser(app).getAuthenticationToken());
        assertEquals("ana.rojas@example.com", Rocketpin.getInstance().getLastMailUsed(app));
    }

    @Test
    public void loginRefusesWrongPasswordAndTheBankDomainRule() {
        chooseCountry(backend, 0);
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.editTextDescription, "ana.rojas@example.com");
        // A wrong password brings the server's error dialog, starts no activity and leaves the
        // stored token empty.
        type(login, R.id.textViewPassword, "equivocada");
        click(login, R.id.buttonLoginRocketpin);
        assertTrue(dialogMessage().contains("El email o la contraseña no son correctos"));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", Rocketpin.getInstance().getUser(app).getAuthenticationToken());
        // Dismissing first means the next dialogMessage reads the new dialog rather than this one.
        pressDialog(R.id.buttonNeutral);

        // The password field still holds the wrong value; the expected message is the app's own
        // string resource, compared whole rather than by substring.
        type(login, R.id.editTextDescription, "juan@clientbank.example");
        click(login, R.id.buttonLoginRocketpin);
        assertEquals(login.getString(R.string.login_banregio_fortmat_validation), dialogMessage());
    }

    @Test
    public void unconfirmedAccountIsSentToPhoneValidation() {
        chooseCountry(backend, 0);
        LoginActivity login = start(LoginActivity.class);
        // This account logs in but is sent to phone input instead of home.
        type(login, R.id.editTextDescription, "lucia.perez@example.com");
        type(login, R.id.textViewPassword, "secreto123");
        click(login, R.id.buttonLoginRocketpin);
        assertEquals(PhoneInputActivity.class.getName(), next(login));
    }

    @Test
    public void facebookSignUpChoiceStartsTheFacebookLogin() {
        chooseCountry(backend, 0);
        FirstLogin first = start(FirstLogin.class);
        click(first, R.id.buttonGoSingup);
        // The sign-up choice opens a selector dialog fragment; its Facebook button relaunches
        // LoginActivity with the boolean extra "facebook" set.
        waitFor(() -> first.getSupportFragmentManager().findFragmentByTag("signupselectordialog") != null);
        Dialog dialog = ((DialogFragment) first.getSupportFragmentManager().findFragmentByTag("signupselectordialog")).getDialog();
        dialog.findViewById(R.id.buttonSignUpFacebook).performClick();
        Intent intent = waitForNextActivity(first);
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("facebook", false));

        LoginActivity login = start(LoginActivity.class, intent);
        // Started with that intent, the login screen launches an activity from the com.facebook
        // package, so only the class-name prefix is checked.
        assertTrue(next(login).startsWith("com.facebook."));
    }

    /** The sign-up screen of the first country, once its communes have come, with the shopper's fields typed in. */
    private SignUpActivity signUp(String email, String name, String password) {
        chooseCountry(backend, 0);
        SignUpActivity signUp = start(SignUpActivity.class);
        // The communes request must have reached the server, and settle() is called, before fields
        // are typed, so later region and commune picks find filled lists.
        waitFor(() -> received(backend, "GET /api/communes"));
        settle();
        type(signUp, R.id.editTextDescription, email);
        type(signUp, R.id.textViewName, name);
        // Every shopper made here gets the same last name, which a sign-up test checks on the
        // server.
        type(signUp, R.id.textViewLastName, "Persona");
        type(signUp, R.id.textViewPassword, password);
        return signUp;
    }

    @Test
    public void emailSignUpCreatesTheShopperAndAsksForThePhone() {
        SignUpActivity signUp = signUp("nueva.persona@example.com", "Nueva", "clave12345");
        ((CheckBox) signUp.findViewById(R.id.checkBoxTerms)).setChecked(true);
        // The screen must still be open before the region row is clicked.
        waitFor(() -> !signUp.isFinishing());
        // Region row 0, then commune row 1; the address text shows the picked commune.
        click(signUp, R.id.linearLayoutRegion);
        pick(signUp, "selectregiondialog", 0);
        click(signUp, R.id.linearLayoutAddress);
        pick(signUp, "selectcommunedialog", 1);
        assertEquals("Las Condes", ((TextView) signUp.findViewById(R.id.textViewAddress)).getText().toString());
        click(signUp, R.id.ButtonContinue);
        assertEquals(PhoneInputActivity.class.getName(), next(signUp));
        // The server's stored user shows the sign-up posted the picked commune's id and the typed
        // last name.
        assertEquals(102, backend.user("nueva.persona@example.com").get("commune_id").getAsInt());
        assertEquals("Persona", backend.user("nueva.persona@example.com").get("last_name").getAsString());
    }

    @Test
    public void signUpValidatesBeforeSending() {
        SignUpActivity signUp = signUp("otra@example.com", "Otra", "corta");
        // Each click is refused in turn by a toast: unticked terms first, then the five-letter
        // password below the eight-character minimum, then no commune.
        click(signUp, R.id.ButtonContinue);
        assertEquals("Debes aceptar los Términos y Condiciones_Aviso de Privacidad", ShadowToast.getTextOfLatestToast());
        ((CheckBox) signUp.findViewById(R.id.checkBoxTerms)).setChecked(true);
        click(signUp, R.id.ButtonContinue);
        assertEquals("El largo mínimo de la contraseña es de 8 caracteres", ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.textViewPassword, "clave12345");
        click(signUp, R.id.ButtonContinue);
        assertEquals("Selecciona Comuna", ShadowToast.getTextOfLatestToast());
        // None of the refused attempts sent a POST to shoppers.
        assertFalse(received(backend, "POST /api/shoppers"));

        // A taken email comes back from the server and is shown.
        click(signUp, R.id.linearLayoutRegion);
        pick(signUp, "selectregiondialog", 0);
        click(signUp, R.id.linearLayoutAddress);
        pick(signUp, "selectcommunedialog", 0);
        // Only the email changes, to one an existing account holds, so the earlier checks pass and
        // the refusal comes from the server.
        type(signUp, R.id.editTextDescription, "ana.rojas@example.com");
        click(signUp, R.id.ButtonContinue);
        assertTrue(dialogMessage().contains("ya está en uso"));
        pressDialog(R.id.buttonNeutral);

        // Without the commune list the form stays usable.
        goOffline();
        start(SignUpActivity.class);
        assertFalse(dialogShowing());
    }

    @Test
    public void forgotPasswordSendsTheLinkRequest() {
        Rocketpin.getInstance().setLastMailUsed(app, "ana.rojas@example.com");
        ForgotPassActivity forgot = start(ForgotPassActivity.class);
        // No email is typed, so the address sent comes from the stored last-used email.
        click(forgot, R.id.buttonForgotPass);
        // The screen finishes itself after success, which this wait relies on.
        waitFor(forgot::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Se te ha enviado un enlace"));
        // The body is form-encoded, so the @ appears as %40.
        assertTrue(last(backend, "POST /api/passwords").body().contains("ana.rojas%40example.com"));
        assertTrue(backend.user("ana.rojas@example.com").has("_reset_token"));
    }

    @Test
    public void forgotPasswordShowsTheServerRefusal() {
        ForgotPassActivity forgot = start(ForgotPassActivity.class);
        type(forgot, R.id.editTextDescription, "nadie@example.com");
        click(forgot, R.id.buttonForgotPass);
        // An unknown email gets the server's refusal in a dialog and the screen stays open.
        assertTrue(dialogMessage().contains("No existe una cuenta con ese email"));
        assertFalse(forgot.isFinishing());
    }

    @Test
    public void phoneCodeIsRequestedAndValidated() {
        logIn(backend, "lucia.perez@example.com");
        PhoneInputActivity phone = start(PhoneInputActivity.class);
        type(phone, R.id.editTextPhoneNumber, "+56955556666");
        click(phone, R.id.buttonSendSMS);
        // Sending first shows a confirm dialog; its positive button goes ahead.
        pressDialog(R.id.buttonPositive);
        assertEquals(ValidationCodeActivity.class.getName(), next(phone));
        // The plus sign is URL-encoded as %2B in the request's query string.
        assertTrue(last(backend, "POST /api/me/request_reactivation_code").path().contains("cellphone=%2B56955556666"));

        ValidationCodeActivity validation = start(ValidationCodeActivity.class);
        // The code the server generated is read back from the backend and typed one character per
        // box; the second box's id is textView2.
        String code = backend.lastPhoneCode();
        int[] boxes = {R.id.editText1, R.id.textView2, R.id.editText3, R.id.editText4};
        for (int i = 0; i < 4; i++) {
            // substring(i, i + 1) takes one character per box, so the code must be at least four
            // characters long.
            type(validation, boxes[i], code.substring(i, i + 1));
        }
        click(validation, R.id.buttonSend);
        assertEquals(WelcomeShopper.class.getName(), next(validation));
        assertEquals("+56955556666", backend.user("lucia.perez@example.com").get("cellphone").getAsString());
        // Validation stores the number on the server and sets the account's status to active.
        assertEquals("active", backend.user("lucia.perez@example.com").get("status").getAsString());
    }

    @Test
    public void phoneInputAndCodeRefuseBadValues() {
        logIn(backend, "lucia.perez@example.com");
        PhoneInputActivity phone = start(PhoneInputActivity.class);
        // "+569 1234" holds a space and "+5691" is too short for the nine-digit rule; each is
        // refused by a toast after the confirm dialog.
        type(phone, R.id.editTextPhoneNumber, "+569 1234");
        click(phone, R.id.buttonSendSMS);
        pressDialog(R.id.buttonPositive);
        assertEquals("El número de teléfono NO debe poseer espacios.", ShadowToast.getTextOfLatestToast());
        type(phone, R.id.editTextPhoneNumber, "+5691");
        click(phone, R.id.buttonSendSMS);
        pressDialog(R.id.buttonPositive);
        assertEquals("El número debe poseer 9 dígitos.", ShadowToast.getTextOfLatestToast());
        // A number another account holds is refused by the server.
        type(phone, R.id.editTextPhoneNumber, "+56911112222");
        click(phone, R.id.buttonSendSMS);
        pressDialog(R.id.buttonPositive);
        assertTrue(dialogMessage().contains("ya está en uso"));
        pressDialog(R.id.buttonNeutral);

        // A new code screen: sending with empty boxes gives a toast, then four 9s are sent and
        // refused in the server's dialog.
        ValidationCodeActivity validation = start(ValidationCodeActivity.class);
        click(validation, R.id.buttonSend);
        assertEquals("Ingresa el código", ShadowToast.getTextOfLatestToast());
        for (int id : new int[]{R.id.editText1, R.id.textView2, R.id.editText3, R.id.editText4}) {
            type(validation, id, "9");
        }
        click(validation, R.id.buttonSend);
        assertTrue(dialogMessage().contains("El código ingresado no es correcto"));
    }

    @Test
    public void welcomeUploadsTheChosenPhotoThenGoesHome() throws Exception {
        logIn(backend, "ana.rojas@example.com");
        // Storage and camera permissions are granted so the image dialog's actions are not blocked
        // by permission requests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        WelcomeShopper welcome = start(WelcomeShopper.class);
        assertEquals("¡Hola Ana!", ((TextView) welcome.findViewById(R.id.textViewUser)).getText().toString());
        click(welcome, R.id.buttonStart);
        waitFor(() -> welcome.getSupportFragmentManager().findFragmentByTag("imagedialog") != null);
        Dialog dialog = ((DialogFragment) welcome.getSupportFragmentManager().findFragmentByTag("imagedialog")).getDialog();
        dialog.findViewById(R.id.imageViewFromGallery).performClick();
        // Choosing the gallery starts an ACTION_PICK activity for a result, which the test answers
        // itself.
        Intent pickIntent = shadowOf(welcome).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pickIntent.getAction());

        // A real 40 by 40 PNG in the cache directory, so the app has an image file it can decode
        // and upload.
        File photo = new File(app.getCacheDir(), "foto.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Avatar value before the upload, compared after it.
        String before = backend.user("ana.rojas@example.com").get("avatar").getAsString();
        // RESULT_OK with the file URI hands the image back as a gallery pick would.
        shadowOf(welcome).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitFor(() -> received(backend, "POST /api/me/rupload_profile_image"));
        // The stored user's image URL must change and be non-empty, meaning the app applied the
        // upload response.
        waitFor(() -> !Rocketpin.getInstance().getUser(app).getImageUrl().equals(before)
                && Rocketpin.getInstance().getUser(app).getImageUrl().length() > 0);
        assertNotEquals(before, backend.user("ana.rojas@example.com").get("avatar").getAsString());

        // The second press of the start button goes home and clears the first-time flag.
        click(welcome, R.id.buttonStart);
        assertEquals(HomeActivity.class.getName(), next(welcome));
        assertFalse(Rocketpin.getInstance().isFirstTime(app));
    }

    @Test
    public void termsAreAcceptedOnlyWhenTicked() {
        logIn(backend, "ana.rojas@example.com");
        TermsActivity terms = start(TermsActivity.class);
        // Unticked terms give only a toast and no PATCH reaches the server.
        click(terms, R.id.buttonOk);
        assertEquals("Debes leer y aceptar los Términos y Condiciones_Aviso de Privacidad", ShadowToast.getTextOfLatestToast());
        assertFalse(received(backend, "PATCH /api/me"));
        ((CheckBox) terms.findViewById(R.id.checkBoxTerms)).setChecked(true);
        click(terms, R.id.buttonOk);
        waitFor(terms::isFinishing);
        // The JSON body must carry the acceptance flag set to true.
        assertTrue(last(backend, "PATCH /api/me").body().contains("\"accept_terms_and_conditions\":true"));
    }
}
