/*
 * Holds the shared driver for the field work tests, together with the tests of the normal path
 * that use it. FieldWork plays each outside party the app deals with (the user tapping views, the
 * location provider, the camera, the gallery, the barcode decoder, the microphone), while the
 * app's own activities, threads and API client run against the backend inherited from AppTestBase.
 * login must come first in each test: it grants permissions and creates origin, the blank activity
 * every flow starts from and whose started intents the tests capture to build the next activity
 * themselves. Pages are reached through the ViewPagerAdapter, and inside a page components are
 * found by the numeric ids 1, 2... in form order. FieldWorkTest covers the form being filled and
 * sent, photo rotation, audio upload, a scanned code surviving a reopen, identity check and
 * signing, and the SMU shelf audit and checkout.
 */
package com.lanvaria.myseryshop492187;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.lanvaria.myseryshop492187.activities.FullScreenImage;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.CheckoutSMUActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.ScanMissionList;
import com.lanvaria.myseryshop492187.activities.applicationform.toc.VerificateUserActivity;
import com.lanvaria.myseryshop492187.activities.camera.scan.CameraScannerActivity;
import com.lanvaria.myseryshop492187.activities.camera.scan.FullScannerActivity;
import com.lanvaria.myseryshop492187.adapters.ViewPagerAdapter;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.models.RocketpinError;
import com.lanvaria.myseryshop492187.models.TOC;
import com.lanvaria.myseryshop492187.models.dynamicsView.ViewComponentOptions;
import com.lanvaria.myseryshop492187.network.LoginThread;
import com.lanvaria.myseryshop492187.network.OnFinishThreadListener;
import com.lanvaria.myseryshop492187.network.PutMissionThread;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.OnFinishListener;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** What the field work tests share: logging in, opening the form and the scan hub, and the host's parts. */
abstract class FieldWork extends AppTestBase {

    /**
     * Set by login; the context for the app's calls and the sender of the intents the helpers
     * capture with getNextStartedActivity.
     */
    protected Activity origin;
    /**
     * Replaced by each openForm, so a test can pause, stop and destroy the form it last opened.
     */
    protected ActivityController<ApplicationFormActivity> formController;

    /**
     * Logs the user in as the login screen does (LoginThread, then the profile) and fetches the mission as the
     * mission screen does.
     */
    protected Mission login(String email, String missionId) throws Exception {
        // Granted up front so location, audio, storage and camera flows run without prompts; a
        // test may deny one afterwards.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        origin = Robolectric.buildActivity(Activity.class).setup().get();
        Rocketpin.getInstance().getUser(origin);
        // await blocks until the login thread reports back; the profile fetch follows, as on the
        // login screen.
        await(l -> new LoginThread(origin, false, l).execute(email, "secreto123"));
        await(l -> new RocketpinAPI(origin).getMe(l));
        return mission(missionId);
    }

    protected Mission mission(String missionId) {
        // One-element array so the anonymous listener can hand the mission out; the wait ends only
        // once a non-null mission arrives.
        Mission[] mission = {null};
        Rocketpin.getInstance().getMission(missionId, false, origin, new OnFinishListener() {
            @Override
            public void onFinish(Object result) {
                mission[0] = (Mission) result;
            }
        });
        waitFor(() -> mission[0] != null);
        return mission[0];
    }

    /** Opens the form by the intent the mission screen sends for a started mission. */
    protected ApplicationFormActivity openForm(Mission mission) {
        // The app starts the form from origin; the test takes that intent and builds the activity
        // itself.
        IntentManager.getInstance().goApplicationForm(origin, mission, false, null);
        formController = Robolectric.buildActivity(ApplicationFormActivity.class, shadowOf(origin).getNextStartedActivity()).setup();
        ApplicationFormActivity form = formController.get();
        // The form builds its pages after setup, so this waits until page 0 exists and its first
        // component is inflated.
        waitFor(() -> page(form, 0) != null && page(form, 0).findViewById(1) != null);
        return form;
    }

    /** The view of page `index`; its components carry the ids 1, 2... in form order. */
    protected static View page(Activity form, int index) {
        ViewPager pager = form.findViewById(R.id.viewPager);
        // Returns null while no adapter is set, so callers can poll it; getItem gives the page's
        // fragment, whose view may still be null.
        return pager.getAdapter() == null ? null : ((ViewPagerAdapter) pager.getAdapter()).getItem(index).getView();
    }

    protected static View nextPage(Activity form, int index) {
        // Taps Next on the page before index, then waits until page index has a component with id
        // 2; nextPage(form, 1) thus returns the second page.
        page(form, index - 1).findViewById(R.id.buttonNext).performClick();
        waitFor(() -> page(form, index) != null && page(form, index).findViewById(2) != null);
        return page(form, index);
    }

    protected static void type(View component, String text) {
        // Sets the first EditText inside the component, found depth-first.
        find(component, EditText.class).setText(text);
    }

    protected static void choose(View component, String text) {
        clickOption(find(component, ListView.class), text);
    }

    /**
     * Matches options by their display text, clicks the first match and drains the main looper so
     * its listeners run; an AssertionError names any text with no option.
     */
    protected static void clickOption(ListView list, String text) {
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (((ViewComponentOptions) adapter.getItem(i)).getText().equals(text)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no option " + text);
    }

    @SuppressWarnings("unchecked")
    protected static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The location provider's part: a new fix at the given place (the app asks for one a second at most). */
    protected static void at(Activity activity, double lat, double lng) {
        // Moving the clock 2 s forward keeps this fix from coming within a second of the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // The wall-clock and elapsed-realtime stamps mark the fix as current rather than stale.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    protected static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64x48 bitmap compressed at quality 90 gives a small, valid JPEG for every fake
        // photo.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** The camera app's part: it takes a photo for the request the activity made and returns OK. */
    protected static void takePhoto(Activity activity) {
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        // The camera intent names its output Uri in EXTRA_OUTPUT; the content resolver then serves
        // the JPEG bytes for that Uri, and the result intent is null, as when a camera app writes
        // straight to the given Uri.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        byte[] photo = jpeg();
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(output, () -> new ByteArrayInputStream(photo));
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The gallery's part: the user picks a photo stored on the device for a photo question. */
    protected static void pickPhoto(FragmentActivity form, View component) throws Exception {
        // Opens the image source dialog, which the fragment manager holds under the tag
        // imagedialog, and picks the gallery option.
        component.findViewById(R.id.imageViewTakePicture).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("imagedialog");
        dialog.getDialog().findViewById(R.id.imageViewFromGallery).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(form).getNextStartedActivityForResult();
        File photo = new File(form.getCacheDir(), "gondola.jpg");
        // The picked file is written to the cache directory and returned as a file Uri in the
        // result's data.
        Files.write(photo.toPath(), jpeg());
        shadowOf(form).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's part in a code question: CameraScannerActivity decodes the code and hands it back. */
    protected static void scan(FragmentActivity form, View component, String code) {
        component.findViewById(R.id.relativeLayoutScanner).performClick();
        ShadowActivity.IntentForResult request = shadowOf(form).getNextStartedActivityForResult();
        // Builds the scanner from the form's request, feeds it a decoded EAN-13 and forwards the
        // scanner's result code and intent back to the form.
        CameraScannerActivity scanner = Robolectric.buildActivity(CameraScannerActivity.class, request.intent).setup().get();
        scanner.handleResult(new Result(code, null, null, BarcodeFormat.EAN_13));
        shadowOf(form).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Answers the first page of the store visit form (Html, text, email, number, radio, its dependent text, select). */
    protected static void answerFirstPage(Activity form) {
        View p1 = page(form, 0);
        // Ids 2, 4, 5, 6 and 7 are the text, number, radio, dependent text and select; choosing
        // "No" shows 6 so it can be typed into.
        type(p1.findViewById(2), "Carla");
        type(p1.findViewById(4), "3");
        choose(p1.findViewById(5), "No");
        type(p1.findViewById(6), "Pasillos sucios");
        // The select opens its options in a dialog; idle shows it before its list is read.
        p1.findViewById(7).findViewById(R.id.linearLayoutSelected).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        clickOption(ShadowDialog.getLatestDialog().findViewById(R.id.listViewSelect), "Snacks");
    }

    /** Answers what the visit form requires: the first page, then a product and the shelf photo. */
    protected static View answerAll(FragmentActivity form) throws Exception {
        answerFirstPage(form);
        View p2 = nextPage(form, 1);
        choose(p2.findViewById(2), "Agua mineral");
        pickPhoto(form, p2.findViewById(3));
        return p2;
    }

    /** At the store, taps "Finalizar" and waits for the mission to be closed. */
    protected void finishAtStore(Activity form, Mission mission) {
        at(form, mission.getAddress().getLatitude(), mission.getAddress().getLongitude());
        // Next on the last page (index 1) sends the form.
        page(form, 1).findViewById(R.id.buttonNext).performClick();
        // Completion is read from the backend's mission state rather than from the screen.
        waitFor(() -> backend.mission(mission.getId()).get("state").getAsString().equals("completed"));
    }

    protected static String s3Key(String url) {
        // Keeps what follows "/s3/": x/s3/bucket/a.jpg gives bucket/a.jpg. Without "/s3/", indexOf
        // is -1 and only the first three characters are dropped.
        return url.substring(url.indexOf("/s3/") + 4);
    }

    /** The message of the app's latest dialog (UIUtils), once one is showing. */
    protected static String dialogMessage() {
        // Waits for a dialog that is showing and has textViewMessage, then reads that text.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.textViewMessage)).getText().toString();
    }

    protected static void press(int buttonId) {
        // Called only for its wait, so the button is pressed on a dialog that is actually showing.
        dialogMessage();
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the SMU mission: its form is the product master, so the app goes on to the scan hub. */
    protected ScanMissionList openScanMission() throws Exception {
        Mission mission = login("ana.rojas@example.com", "1016");
        // The SMU mission's form moves on by itself; the hub is built from the next activity that
        // the form starts.
        IntentManager.getInstance().goApplicationForm(origin, mission, false, null);
        ApplicationFormActivity form = Robolectric.buildActivity(ApplicationFormActivity.class,
                shadowOf(origin).getNextStartedActivity()).setup().get();
        return Robolectric.buildActivity(ScanMissionList.class, waitForNextActivity(form)).setup().get();
    }

    /** Scans a code in the scanner the hub opens (the camera's part is the decoded result). */
    protected FullScannerActivity scanShelf(Activity hub, String ean) {
        hub.findViewById(R.id.buttonScan).performClick();
        FullScannerActivity scanner = Robolectric.buildActivity(FullScannerActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        // handleResult gets the EAN directly as an EAN-13 result, with no raw bytes or result
        // points.
        scanner.handleResult(new Result(ean, null, null, BarcodeFormat.EAN_13));
        shadowOf(Looper.getMainLooper()).idle();
        return scanner;
    }

    /** Scans a shelf, answers SI to each question of its form and returns to the hub. */
    protected ScanMissionList auditShelf(ScanMissionList hub, String ean) {
        FullScannerActivity scanner = scanShelf(hub, ean);
        ApplicationFormActivity form = Robolectric.buildActivity(ApplicationFormActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        waitFor(() -> page(form, 0) != null && page(form, 0).findViewById(1) != null);
        View questions = page(form, 0);
        // Component ids run from 1 with no gaps, so the loop stops at the first missing id.
        for (int id = 1; questions.findViewById(id) != null; id++) {
            choose(questions.findViewById(id), "SI");
        }
        questions.findViewById(R.id.buttonNext).performClick();
        return Robolectric.buildActivity(ScanMissionList.class, waitForNextActivity(form)).setup().get();
    }

    /** Runs one of the app's calls and waits for its answer: the result, or the error when there is none. */
    protected static Object await(Consumer<OnFinishThreadListener> call) {
        Object[] answer = {null};
        call.accept(new OnFinishThreadListener() {
            @Override
            public void onFinish(RocketpinError rocketpinError, Object result) {
                // Keeps the result, or the error when the result is null; if both are null, the
                // wait does not end.
                answer[0] = result != null ? result : rocketpinError;
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }

    /** Moves a mission on the backend as the mission screen does (take_on, start_up). */
    protected void put(String missionId, String action) {
        await(l -> new PutMissionThread(origin, l).execute(missionId, action));
    }

    /** Pedro takes mission 1011, which asks for an identity check, and the mission screen sends him to it. */
    protected ShadowActivity.IntentForResult verificationBeforeStart() throws Exception {
        Mission mission = login("pedro.soto@example.com", "1011");
        put("1011", "take_on");
        // statusTOC answers with the user's TOC, which the verification intent carries.
        TOC toc = (TOC) await(l -> new RocketpinAPI(origin).statusTOC(l));
        IntentManager.getInstance().goVerificateUserForResult(origin, mission, toc, "before_start_up");
        // Returns the captured request so a test can check its code and build the verification
        // activity from its intent.
        return shadowOf(origin).getNextStartedActivityForResult();
    }
}

/** The mission form, photo, audio and code answers, identity check, SMU shelf audit and checkout. */
public class FieldWorkTest extends FieldWork {

    @Test
    public void missionFormIsFilledAndSent() throws Exception {
        Mission mission = login("ana.rojas@example.com", "1005");
        ApplicationFormActivity form = openForm(mission);
        View p1 = page(form, 0);
        assertEquals("Ingreso al local", ((TextView) p1.findViewById(R.id.textViewName)).getText().toString());
        // Component 6 starts hidden and appears once the radio answer "No" is chosen.
        assertEquals(View.GONE, p1.findViewById(6).getVisibility());
        answerFirstPage(form);
        assertEquals(View.VISIBLE, p1.findViewById(6).getVisibility());
        View p2 = nextPage(form, 1);
        choose(p2.findViewById(2), "Agua mineral");
        pickPhoto(form, p2.findViewById(3));
        scan(form, p2.findViewById(4), "7801234567890");
        finishAtStore(form, mission);

        // Answers are keyed c<n>: text and number as strings, radio and select as objects with a
        // key, the product choice as an array, the code as a string, the photo as its upload URL.
        JsonObject answers = backend.responses("1005");
        assertEquals("Carla", answers.get("c2").getAsString());
        assertEquals("3", answers.get("c4").getAsString());
        assertEquals("no", answers.getAsJsonObject("c5").get("key").getAsString());
        assertEquals("Pasillos sucios", answers.get("c6").getAsString());
        assertEquals("snacks", answers.getAsJsonObject("c7").get("key").getAsString());
        assertEquals("agua", answers.getAsJsonArray("c9").get(0).getAsJsonObject().get("key").getAsString());
        assertEquals("7801234567890", answers.get("c11").getAsString());
        String photo = answers.get("c10").getAsString();
        // The photo upload may finish after the send, so the stored object is awaited before the
        // closing dialog is read.
        waitFor(() -> backend.s3Object(s3Key(photo)) != null);
        assertEquals(form.getString(R.string.mission_send_dialog), dialogMessage());

        // The next mission's form starts from its own defaults: the dependent question is hidden again.
        ApplicationFormActivity next = openForm(mission("1004"));
        // Component 6 is hidden again because the next mission's form starts from its own
        // defaults.
        assertEquals(View.GONE, page(next, 0).findViewById(6).getVisibility());
    }

    @Test
    public void photoAnswerIsRotatedAndTheRotatedFileUploaded() throws Exception {
        Mission mission = login("ana.rojas@example.com", "1005");
        ApplicationFormActivity form = openForm(mission);
        View photo = answerAll(form).findViewById(3);
        // Rotates the picked photo, then taps it to open FullScreenImage, whose intent carries the
        // path of the shown file.
        photo.findViewById(R.id.imageViewRotateRight).performClick();
        photo.findViewById(R.id.imageViewImageView).performClick();
        Intent full = shadowOf(form).getNextStartedActivity();
        assertEquals(FullScreenImage.class.getName(), full.getComponent().getClassName());
        File shown = new File(full.getStringExtra(IntentManager.IMAGE_URL));
        assertTrue(shown.exists());
        assertTrue(shown.getName().endsWith(".jpg"));

        finishAtStore(form, mission);
        String url = backend.responses("1005").get("c10").getAsString();
        // The sent URL ends with the rotated file's name, and the stored object has that file's
        // length, so the rotated file is what was uploaded.
        assertTrue(url.endsWith("/" + shown.getName()));
        waitFor(() -> backend.s3Object(s3Key(url)) != null);
        assertEquals(shown.length(), backend.s3Object(s3Key(url)).length);
    }

    @Test
    public void visitAudioIsRecordedAndUploaded() throws Exception {
        Mission mission = login("ana.rojas@example.com", "1005");
        ApplicationFormActivity form = openForm(mission);
        // Reflection reads the form's private recorder so its shadow can report state and output
        // path.
        Field field = ApplicationFormActivity.class.getDeclaredField("mRecorder");
        field.setAccessible(true);
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) field.get(form));
        // Recording is already running when the form opens, and the file name starts with the
        // mission id and the form name.
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        File audio = new File(recorder.getOutputPath());
        assertTrue(audio.getName().startsWith("audiorecord-1005-form-gondola-"));
        // The microphone's part: the recorder fills the file.
        Files.write(audio.toPath(), new byte[]{'#', '!', 'A', 'M', 'R', '\n', 1, 2, 3});

        answerAll(form);
        finishAtStore(form, mission);
        // The audio is stored under records/ with the same file name, and the mission's _data then
        // names it in audio_records_url.
        waitFor(() -> backend.s3Object("rocketpin-local/records/" + audio.getName()) != null);
        waitFor(() -> backend.mission("1005").has("_data") && backend.mission("1005").getAsJsonObject("_data").has("audio_records_url"));
        assertEquals(audio.getName(), backend.mission("1005").getAsJsonObject("_data").get("audio_records_url").getAsString());
    }

    @Test
    public void scannedCodeIsKeptWhenTheFormIsReopened() throws Exception {
        Mission mission = login("ana.rojas@example.com", "1005");
        ApplicationFormActivity form = openForm(mission);
        View p2 = nextPage(form, 1);
        ImageView icon = p2.findViewById(R.id.imageViewIcon);
        // Before the scan the icon is the plain QR drawable, and after it the OK variant.
        assertEquals(R.drawable.ic_qr_icon, shadowOf(icon.getDrawable()).getCreatedFromResId());
        scan(form, p2.findViewById(4), "7809876543210");
        assertEquals(R.drawable.ic_qr_icon_ok, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The form is destroyed before reopening, so the OK icon on the new form shows the scanned
        // code outlived the activity.
        formController.pause().stop().destroy();

        ApplicationFormActivity again = openForm(mission);
        View restored = nextPage(again, 1);
        ImageView restoredIcon = restored.findViewById(R.id.imageViewIcon);
        assertEquals(R.drawable.ic_qr_icon_ok, shadowOf(restoredIcon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void identityIsVerifiedAndTheDocumentSigned() throws Exception {
        ShadowActivity.IntentForResult request = verificationBeforeStart();
        // Verification is requested with code 8000, the same code the form uses later when it asks
        // for the signature.
        assertEquals(8000, request.requestCode);
        VerificateUserActivity verify = Robolectric.buildActivity(VerificateUserActivity.class, request.intent).setup().get();

        // Picks the new-document option; each of the three photo steps then sends one request, and
        // the loop waits for it and for the latest dialog to close.
        verify.findViewById(R.id.linearLayoutDniNew).performClick();
        verify.findViewById(R.id.buttonNext).performClick();
        for (int step = 0; step < 3; step++) {
            int before = backend.requests().size();
            verify.findViewById(R.id.imageViewTakePicture).performClick();
            takePhoto(verify);
            verify.findViewById(R.id.buttonNext).performClick();
            waitFor(() -> backend.requests().size() > before && !ShadowDialog.getLatestDialog().isShowing());
        }
        waitFor(() -> verify.findViewById(R.id.relativeLayoutSign).getVisibility() == View.VISIBLE);
        assertEquals("confirmed", backend.user("pedro.soto@example.com").getAsJsonObject("_toc").get("face_vs_doc_status").getAsString());

        // Signing before the PDF has been viewed is refused with a toast.
        verify.findViewById(R.id.buttonSignPdf).performClick();
        assertEquals(verify.getString(R.string.verificate_user_act_alert_sign), ShadowToast.getTextOfLatestToast());
        verify.findViewById(R.id.buttonViewPdf).performClick();
        Intent[] viewer = {null};
        // Each poll takes the next started intent, so other intents are skipped until the
        // ACTION_VIEW for the PDF appears.
        waitFor(() -> (viewer[0] = shadowOf(verify).getNextStartedActivity()) != null && Intent.ACTION_VIEW.equals(viewer[0].getAction()));
        assertEquals("application/pdf", viewer[0].getType());
        verify.findViewById(R.id.buttonSignPdf).performClick();
        waitFor(verify::isFinishing);
        // The verification closes with 1 in verificate_result, and the backend lists the signed
        // document in _signed.
        assertEquals(1, shadowOf(verify).getResultIntent().getIntExtra("verificate_result", 0));
        assertTrue(backend.mission("1011").getAsJsonArray("_signed").toString().contains("71"));

        // The visit record is signed before finishing: the form sends its answers, then asks for the signature.
        put("1011", "start_up");
        Mission mission = mission("1011");
        ApplicationFormActivity form = openForm(mission);
        View p2 = answerAll(form);
        at(form, mission.getAddress().getLatitude(), mission.getAddress().getLongitude());
        // Sending from the last page at the store starts the signature request instead of closing
        // the mission at once.
        p2.findViewById(R.id.buttonNext).performClick();
        ShadowActivity.IntentForResult[] sign = {null};
        waitFor(() -> (sign[0] = shadowOf(form).getNextStartedActivityForResult()) != null && sign[0].requestCode == 8000);
        VerificateUserActivity beforeFinish = Robolectric.buildActivity(VerificateUserActivity.class, sign[0].intent).setup().get();
        beforeFinish.findViewById(R.id.buttonSignPdf).performClick();
        waitFor(beforeFinish::isFinishing);
        // Until the signature result reaches the form, the mission stays started; delivering it
        // makes the form complete the mission.
        assertEquals("started", backend.mission("1011").get("state").getAsString());
        shadowOf(form).receiveResult(sign[0].intent, shadowOf(beforeFinish).getResultCode(), shadowOf(beforeFinish).getResultIntent());
        waitFor(() -> backend.mission("1011").get("state").getAsString().equals("completed"));
        assertTrue(backend.mission("1011").getAsJsonArray("_signed").toString().contains("72"));
    }

    @Test
    public void shelfIsAuditedByBarcode() throws Exception {
        ScanMissionList hub = openScanMission();
        FullScannerActivity scanner = scanShelf(hub, "7800000000011");
        ApplicationFormActivity form = Robolectric.buildActivity(ApplicationFormActivity.class,
                shadowOf(scanner).getNextStartedActivity()).setup().get();
        waitFor(() -> page(form, 0) != null && page(form, 0).findViewById(1) != null);
        View questions = page(form, 0);
        // One shelf talker (15, campaign A1) holds two products: its own two questions and one per product.
        assertEquals("¿El faldón está instalado?", find(questions.findViewById(1), TextView.class).getText().toString());
        assertTrue(find(questions.findViewById(4), TextView.class).getText().toString().contains("Bebida cola zero"));
        for (int id = 1; id <= 4; id++) {
            // Component 2 gets NO and the others SI; the backend then holds 0 for that NO and 100
            // for the SI answers.
            choose(questions.findViewById(id), id == 2 ? "NO" : "SI");
        }
        questions.findViewById(R.id.buttonNext).performClick();
        ScanMissionList back = Robolectric.buildActivity(ScanMissionList.class, waitForNextActivity(form)).setup().get();

        // The hub's counter text reflects the one audited shelf.
        assertEquals("1 faldón auditado", ((TextView) back.findViewById(R.id.textViewCounter)).getText().toString());
        JsonObject answers = backend.responses("1016");
        // The shelf's own answer is keyed smu-<ean>, and its key joins shelf 15 and campaign A1.
        assertEquals("15A1", answers.getAsJsonObject("smu-7800000000011").get("key").getAsString());
        assertEquals(0, answers.getAsJsonObject("smu-7800000000011-0").get("value").getAsInt());
        assertEquals(100, answers.getAsJsonObject("smu-7800000000028-1").get("value").getAsInt());
    }

    @Test
    public void checkoutSendsCategoryPhotosAndCountersThenWaitsToFinish() throws Exception {
        ScanMissionList hub = auditShelf(openScanMission(), "7800000000011");
        hub.findViewById(R.id.buttonCheckout).performClick();
        CheckoutSMUActivity checkout = Robolectric.buildActivity(CheckoutSMUActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView categories = checkout.findViewById(R.id.listViewCategories);
        // Bebidas has its one shelf; Lácteos and Snacks still need a photo each.
        assertEquals(2, categories.getAdapter().getCount());
        for (int i = 0; i < 2; i++) {
            categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            takePhoto(checkout);
            // Each successful upload reports success in a dialog that must be closed before the
            // next row.
            assertEquals("Imagen subida exitosamente", dialogMessage());
            press(R.id.buttonNeutral);
        }
        TextView finish = checkout.findViewById(R.id.buttonFinish);
        finish.performClick();
        // After finishing, the button text turns into a countdown starting with "Finaliza en".
        waitFor(() -> finish.getText().toString().startsWith("Finaliza en"));
        assertTrue(backend.list("notifications").toString().contains("Checkout recibido"));

        JsonObject counters = backend.mission("1016").getAsJsonObject("_data").getAsJsonObject("metadata");
        assertEquals(1, counters.get("public").getAsInt());
        // The checkout counters are on the mission, with one repeats entry for each of the three
        // categories, and each Lácteos picture URL points to an object that was stored.
        assertEquals(3, counters.getAsJsonArray("repeats_by_category").size());
        JsonObject pictures = backend.responses("1016").getAsJsonObject("smu-cat-lacteos");
        pictures.getAsJsonArray("pictures").forEach(p -> assertTrue(backend.s3Object(
                s3Key(p.getAsJsonObject().get("image_url").getAsString())) != null));

        AlarmManager alarms = (AlarmManager) checkout.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // The alarm is due 5 × 60 × 1000 = 300000 ms from now, within 1 s; firing it posts
        // notification 1, which says the mission can now be finished.
        assertEquals(5 * 60 * 1000, alarm.getTriggerAtMs() - SystemClock.elapsedRealtime(), 1000);
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf((NotificationManager) checkout.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(1);
        assertEquals("Ya puedes finalizar tu misión", shadowOf(notification).getContentText().toString());
    }
}
