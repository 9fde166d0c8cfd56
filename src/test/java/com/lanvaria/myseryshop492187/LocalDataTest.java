/*
 * Robolectric tests of the app's local storage. The first test stops the shared backend so that
 * the upload service cannot deliver a form, checks that the form then sits in DataBaseManager
 * under its mission id, and restarts the backend on the same port. The second checks that
 * ThingsLocalDataSourceImpl keeps scanned EANs per mission. The third checks that
 * SharedPreferencesManager keeps one mission's form apart from another mission's audited shelves.
 */
package com.lanvaria.myseryshop492187;

import static com.lanvaria.myseryshop492187.AccountTest.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.gson.Gson;
import com.lanvaria.myseryshop492187.database.DataBaseManager;
import com.lanvaria.myseryshop492187.kotlin.data.source.local.RocketpinDatabaseHelper;
import com.lanvaria.myseryshop492187.kotlin.data.source.local.ThingsLocalDataSourceImpl;
import com.lanvaria.myseryshop492187.kotlin.domain.SMUScanned;
import com.lanvaria.myseryshop492187.models.Shirttail;
import com.lanvaria.myseryshop492187.models.dynamicsView.ApplicationFrom;
import com.lanvaria.myseryshop492187.models.request.FormRequest;
import com.lanvaria.myseryshop492187.service.MissionUploaderService;
import com.lanvaria.myseryshop492187.utils.SharedPreferencesManager;

import backend.BackendServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** Sending a form in the background, and the local databases. */
public class LocalDataTest extends AppTestBase {

    @Test
    public void formTheServerCannotTakeIsKeptInTheLocalDatabase() {
        logIn(backend, "ana.rojas@example.com");
        FormRequest answer = new FormRequest("7801234567890");
        answer.setFormComponentId("c-1");
        // The extras ApplicationFormActivity.sendFormInBackground gives the service.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionUploaderService.class)
                .putExtra("form", new Gson().toJson(Collections.singletonList(answer)))
                .putExtra("missionId", "1001").putExtra("code", "7801234567890");
        // The port is kept so the backend can be brought back at the same address at the end of
        // the test, after it is stopped here so the upload fails.
        int port = backend.port();
        backend.stop();
        // Flags 0 and start id 1 run the service's start command once with the intent built above.
        Robolectric.buildService(MissionUploaderService.class, intent).create().startCommand(0, 1);
        DataBaseManager dataBase = new DataBaseManager(RuntimeEnvironment.getApplication());
        // Polls until exactly one row exists for mission 1001; count closes each cursor it is
        // given, so repeated polling leaves no cursor open.
        waitFor(() -> count(dataBase.getSMUForms("1001")) == 1);
        Cursor stored = dataBase.getSMUForms("1001");
        stored.moveToFirst();
        // Column 0 holds the stored form text, which carries the barcode from the answer.
        assertTrue(stored.getString(0).contains("7801234567890"));
        stored.close();
        // Deleting by mission id must leave no rows for that mission.
        dataBase.deleteSMUForms("1001");
        assertEquals(0, count(dataBase.getSMUForms("1001")));
        backend = BackendServer.start(port);
    }

    @Test
    public void scannedEansAreKeptPerMission() {
        ThingsLocalDataSourceImpl eans = new ThingsLocalDataSourceImpl(new RocketpinDatabaseHelper(RuntimeEnvironment.getApplication()));
        eans.saveEanScannedByMission("1001", new SMUScanned("found", "780", "bebidas", "{}"));
        // A second save for the same mission and code adds a row rather than replacing one: the
        // lookup below still gives "found" and the mission holds 2 entries.
        eans.saveEanScannedByMission("1001", new SMUScanned("repeated", "780", "bebidas", "{}"));
        eans.saveEanScannedByMission("1002", new SMUScanned("found", "781", "lacteos", "{}"));
        assertEquals("found", eans.getEanScannedByMission("1001", "780").getCouterType());
        // Code 781 was saved only under mission 1002, so looking it up under 1001 gives null.
        assertNull(eans.getEanScannedByMission("1001", "781"));
        assertEquals(2, eans.getEansScanedsByMission("1001").size());
        eans.deleteEansScannedsByMission("1001");
        assertTrue(eans.getEansScanedsByMission("1001").isEmpty());
        // Deleting mission 1001's entries leaves mission 1002's single entry in place.
        assertEquals(1, eans.getEansScanedsByMission("1002").size());
    }

    // The shelves audited on mission 100 by shopper 1 do not take the place of mission 1001's form.
    @Test
    public void auditedShelvesKeepApartFromAnotherMissionsForm() {
        logIn(backend, "ana.rojas@example.com");
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferencesManager prefs = new SharedPreferencesManager();
        ApplicationFrom form = new ApplicationFrom();
        form.setId("form-gondola");
        prefs.saveApplicationFrom(app, form, "1001");
        prefs.saveFaldonsAuditeds(app, "100", Collections.singletonList(new Shirttail()));
        // The form saved under 1001 reads back unchanged after the shelf list is saved under 100.
        assertEquals("form-gondola", prefs.getSavedApplicationFrom(app, "1001").getId());
        assertEquals(1, prefs.getFaldonsAuditeds(app, "100").size());
    }

    /**
     * Returns the row count and closes the cursor, so a query can be passed inline without being
     * closed by the caller.
     */
    private static int count(Cursor cursor) {
        int n = cursor.getCount();
        cursor.close();
        return n;
    }
}
