/*
 * Drives the app's real activities under Robolectric against the local backend to check the rules
 * a submission must pass: the location check and the required answers on the store-visit form,
 * answers kept across a skipped page, the scan hub's branches and the counters they leave at
 * checkout, retries after failed uploads, gallery picks while offline, and a refused storage
 * permission. Each test logs in through the FieldWork helpers and acts as the user by clicking
 * views. It then reads the outcome from toasts and dialogs or from what the backend recorded,
 * going through waitFor or dialogMessage wherever the app works asynchronously.
 */
package com.lanvaria.myseryshop492187;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.lanvaria.myseryshop492187.activities.applicationform.ApplicationFormActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.CheckoutSMUActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.ImageGridActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.smu.ScanMissionList;
import com.lanvaria.myseryshop492187.activities.applicationform.toc.VerificateUserActivity;
import com.lanvaria.myseryshop492187.models.Mission;
import com.lanvaria.myseryshop492187.network.RocketpinAPI;

import backend.BackendServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the field work rests on: what stops a submission, the scan branches and counters, failures. */
public class FieldWorkRulesTest extends FieldWork {

    @Test
    public void submissionNeedsAFixAtTheStoreAndEveryShownRequiredAnswer() throws Exception {
        Mission mission = login("ana.rojas@example.com", "1005");
        ApplicationFormActivity form = openForm(mission);
        answerFirstPage(form);
        // Clearing the text answer leaves a required question empty, so once both location checks
        // pass the incomplete-page dialog is what stops the send.
        type(page(form, 0).findViewById(2), "");
        View p2 = nextPage(form, 1);
        choose(p2.findViewById(2), "Agua mineral");
        pickPhoto(form, p2.findViewById(3));
        View send = p2.findViewById(R.id.buttonNext);

        // First attempt: no fix has been simulated yet, so the form refuses with the toast saying
        // the location is not loaded.
        send.performClick();
        waitFor(() -> "Aún no se ha cargado tu ubicación".equals(ShadowToast.getTextOfLatestToast()));
        // 0.01 degrees of latitude is about 1.1 km, and the test expects that distance to count as
        // away from the store.
        at(form, mission.getAddress().getLatitude() + 0.01, mission.getAddress().getLongitude());
        send.performClick();
        waitFor(() -> "Para finalizar la misión debes estar en el lugar".equals(ShadowToast.getTextOfLatestToast()));
        at(form, mission.getAddress().getLatitude(), mission.getAddress().getLongitude());
        // At the exact address the location check passes, so the empty required answer is now the
        // only thing that stops the send.
        send.performClick();
        assertEquals(form.getString(R.string.incomplete_page_dialog), dialogMessage());
        press(R.id.buttonPositive);
        // Confirming the dialog sends the pager back to page 0, where the missing answer is, and
        // nothing reaches the backend: the mission is still started.
        assertEquals(0, ((ViewPager) form.findViewById(R.id.viewPager)).getCurrentItem());
        assertEquals("started", backend.mission("1005").get("state").getAsString());

        // With "Sí" the dependent question is hidden again, so it is neither required nor sent.
        type(page(form, 0).findViewById(2), "Carla");
        choose(page(form, 0).findViewById(5), "Sí");
        // Component 6 is the text that depends on component 5; answerFirstPage's "No" showed it,
        // and "Sí" must hide it again.
        assertEquals(View.GONE, page(form, 0).findViewById(6).getVisibility());
        nextPage(form, 1);
        finishAtStore(form, mission);
        // Each send attempt may post to this endpoint, so reduce((a, b) -> b) keeps the last such
        // request; get() throws if none was made.
        String sent = backend.requests().stream().filter(r -> r.path().equals("/api/missions/1005/responses"))
                .reduce((a, b) -> b).get().body();
        // No c6 key in the body shows the hidden answer was dropped, and the radio answer goes out
        // as an object carrying its option key.
        assertFalse(sent.contains("\"c6\""));
        assertTrue(sent.contains("{\"key\":\"si\""));
    }

    @Test
    public void answersOnThePageAfterAHiddenPageAreKept() throws Exception {
        login("ana.rojas@example.com", "1005");
        // A new mission is taken through the API and moved to start_up, so the form opens on a
        // started mission of its own.
        String id = ((Mission) await(l -> new RocketpinAPI(origin).takeMission(13, l))).getId();
        put(id, "start_up");
        ApplicationFormActivity form = openForm(mission(id));
        ViewPager pager = form.findViewById(R.id.viewPager);
        // Bought at the supermarket: the page on buying online has nothing to show and is skipped.
        page(form, 0).findViewById(3).findViewById(R.id.linearLayoutSelected).performClick();
        // Draining the looper lets the select's option dialog appear before getLatestDialog reads
        // its list.
        shadowOf(Looper.getMainLooper()).idle();
        clickOption(ShadowDialog.getLatestDialog().findViewById(R.id.listViewSelect), "Supermercado");
        page(form, 0).findViewById(R.id.buttonNext).performClick();
        // The pager goes from page 0 straight to page 2; waiting for component 1 as well ensures
        // page 2's views are built before typing.
        waitFor(() -> pager.getCurrentItem() == 2 && page(form, 2).findViewById(1) != null);
        type(page(form, 2).findViewById(1), "Sí, siempre");

        // Asking for page 1 from page 2 is expected to end on page 0, so the empty page is skipped
        // going back as well.
        pager.setCurrentItem(1);
        waitFor(() -> pager.getCurrentItem() == 0);
        page(form, 0).findViewById(R.id.buttonNext).performClick();
        waitFor(() -> pager.getCurrentItem() == 2);
        // Moving forward again, page 2 must still hold the text typed before going back.
        assertEquals("Sí, siempre", find(page(form, 2).findViewById(1), EditText.class).getText().toString());
    }

    // A shelf with one product also asks whether its strip shows the price, and sends that answer.
    @Test
    public void oneProductShelfAsksForItsStrip() throws Exception {
        // auditShelf answers SI to every question; the strip answer is stored under smu-<ean>-2
        // with the value 100.
        auditShelf(openScanMission(), "7800000000035");
        assertEquals(100, backend.responses("1016").getAsJsonObject("smu-7800000000035-2").get("value").getAsInt());
    }

    @Test
    public void scanBranchesAreReportedAndCountedAtCheckout() throws Exception {
        // With only the Bebidas shelf audited, finishing is refused, and the message counts the 2
        // categories that still lack photos.
        ScanMissionList hub = auditShelf(openScanMission(), "7800000000011");
        hub.findViewById(R.id.buttonCheckout).performClick();
        ActivityController<CheckoutSMUActivity> first = Robolectric.buildActivity(CheckoutSMUActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup();
        first.get().findViewById(R.id.buttonFinish).performClick();
        assertEquals("Hay 2 categorías que requieren incorporar fotos", dialogMessage());
        press(R.id.buttonNeutral);
        // The first checkout is torn down so that a second one can be built later from the hub's
        // next intent.
        first.pause().stop().destroy();

        // The other product of shelf 15 A1: that shelf was audited already.
        scanShelf(hub, "7800000000028");
        assertEquals("Este Faldón ya ha sido auditado", dialogMessage());
        // Closes the repeat dialog with its negative button.
        press(R.id.buttonNegative);
        // An EAN that matches no product gives the no-match dialog, and the backend still records
        // the code under a key of its own.
        scanShelf(hub, "7800000009999");
        assertEquals("No se han encontrado coincidencias a su consulta", dialogMessage());
        waitFor(() -> backend.responses("1016").has("7800000009999"));
        press(R.id.buttonNeutral);
        // A product whose campaign is not active is only recorded.
        scanShelf(hub, "7800000000042");
        assertEquals("Faldón escaneado correctamente, pase al siguiente", dialogMessage());

        // Second checkout: every listed category gets a photo, so the finish goes through this
        // time.
        hub.findViewById(R.id.buttonCheckout).performClick();
        CheckoutSMUActivity checkout = Robolectric.buildActivity(CheckoutSMUActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView categories = checkout.findViewById(R.id.listViewCategories);
        // For each row: open the category, let the camera return a photo, then close the result
        // dialog.
        for (int i = 0; i < categories.getAdapter().getCount(); i++) {
            categories.performItemClick(categories.getAdapter().getView(i, null, categories), i, i);
            shadowOf(Looper.getMainLooper()).idle();
            takePhoto(checkout);
            press(R.id.buttonNeutral);
        }
        checkout.findViewById(R.id.buttonFinish).performClick();
        // _data appears on the mission only once checkout has sent its metadata.
        waitFor(() -> backend.mission("1016").has("_data"));
        JsonObject counters = backend.mission("1016").getAsJsonObject("_data").getAsJsonObject("metadata");
        // The four scans above fall into four branches (audited, repeated, not found, inactive
        // campaign), and each counter checked here is 1; the single repeat is counted under
        // Bebidas.
        assertEquals(1, counters.get("public").getAsInt());
        assertEquals(1, counters.get("internal").getAsInt());
        assertEquals(1, counters.get("not_found").getAsInt());
        assertEquals(1, counters.get("repeats_by_campain").getAsInt());
        assertEquals("[{\"category\":\"Bebidas\",\"repeated\":1},{\"category\":\"Snacks\",\"repeated\":0},"
                + "{\"category\":\"Lácteos\",\"repeated\":0}]", counters.get("repeats_by_category").toString());
    }

    // Each failed category photo offers a retry, also after the shopper cancelled the last offer.
    @Test
    public void failedCheckoutPhotoOffersARetryEachTime() throws Exception {
        ScanMissionList hub = auditShelf(openScanMission(), "7800000000011");
        hub.findViewById(R.id.buttonCheckout).performClick();
        CheckoutSMUActivity checkout = Robolectric.buildActivity(CheckoutSMUActivity.class,
                shadowOf(hub).getNextStartedActivity()).setup().get();
        ListView categories = checkout.findViewById(R.id.listViewCategories);
        // The port is kept so the server can be restarted on it afterwards; while it is stopped
        // every upload fails.
        int port = backend.port();
        backend.stop();
        // Two rounds: the second shows that a retry is still offered after the first offer was
        // declined with the negative button.
        for (int i = 0; i < 2; i++) {
            categories.performItemClick(categories.getAdapter().getView(0, null, categories), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            takePhoto(checkout);
            assertEquals("Ha ocurrido un error al subir el archivo de imagen", dialogMessage());
            press(R.id.buttonNegative);
        }
        // Restarts the server on the same port and stores it again in backend.
        backend = BackendServer.start(port);
    }

    @Test
    public void imageGridShowsOnlyUploadedImages() throws Exception {
        ScanMissionList hub = auditShelf(openScanMission(), "7800000000011");
        ListView faldons = hub.findViewById(R.id.listViewFaldons);
        faldons.performItemClick(faldons.getAdapter().getView(0, null, faldons), 0, 0);
        Intent intent = shadowOf(hub).getNextStartedActivity();
        // Tapping the first faldón row opens the image grid for category 0.
        assertEquals(0, intent.getIntExtra("categoryId", -1));
        ImageGridActivity grid = Robolectric.buildActivity(ImageGridActivity.class, intent).setup().get();
        RecyclerView images = grid.findViewById(R.id.recyclerView);
        File photo = new File(grid.getCacheDir(), "categoria.jpg");
        Files.write(photo.toPath(), jpeg());

        // First pass online, where the picked photo adds one cell and is PUT to the gallery path;
        // second pass with no active network, where the count must stay the same.
        for (boolean online : new boolean[]{true, false}) {
            if (!online) {
                shadowOf((ConnectivityManager) grid.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            }
            int count = images.getAdapter().getItemCount();
            // A view holder is created and bound by hand for position 0, so its click opens the
            // image dialog without the RecyclerView being laid out.
            RecyclerView.ViewHolder cell = images.getAdapter().createViewHolder(images, 0);
            images.getAdapter().bindViewHolder(cell, 0);
            cell.itemView.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            DialogFragment dialog = (DialogFragment) grid.getSupportFragmentManager().findFragmentByTag("imagedialog");
            dialog.getDialog().findViewById(R.id.imageViewFromGallery).performClick();
            ShadowActivity.IntentForResult gallery = shadowOf(grid).getNextStartedActivityForResult();
            shadowOf(grid).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
            if (online) {
                waitFor(() -> images.getAdapter().getItemCount() == count + 1);
                waitFor(() -> backend.requests().stream().anyMatch(r -> r.method().equals("PUT")
                        && r.path().startsWith("/s3/rocketpin-local/images/gallery-image-")));
            } else {
                // Offline there is nothing to wait for, so the test sleeps half a second and
                // drains the main looper before checking that nothing was added.
                Thread.sleep(500);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(count, images.getAdapter().getItemCount());
            }
        }
    }

    @Test
    public void refusedStoragePermissionIsNotAskedForAgainAtOnce() throws Exception {
        ShadowActivity.IntentForResult request = verificationBeforeStart();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        VerificateUserActivity verify = Robolectric.buildActivity(VerificateUserActivity.class, request.intent).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(verify).getLastRequestedPermission();
        assertNotNull(asked);
        // The verification screen asks for storage with request code 2 as soon as it is set up.
        assertEquals(2, asked.requestCode);
        verify.onRequestPermissionsResult(2, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // The same request object means no newer request was made after the denial.
        assertSame(asked, shadowOf(verify).getLastRequestedPermission());
    }
}
