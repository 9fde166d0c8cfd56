/*
 * Robolectric tests that drive the profile, settings, wallet, payout account, Pro Agent,
 * notification and credential screens against the fake backend. Each test checks both what the
 * screens show and what the backend stored or received. Before every test the process state is
 * reset, Ana is logged in, and a bare Activity is built as the origin from which IntentManager
 * starts screens; launched() then returns the intent that was started. Screens started for a
 * result are usually not run: the test hands the settings screen a result through receiveResult.
 * The AccountTest helpers click, pick and press dialogs and look up recorded requests.
 */
package com.lanvaria.myseryshop492187;

import static com.lanvaria.myseryshop492187.AccountTest.click;
import static com.lanvaria.myseryshop492187.AccountTest.dialogMessage;
import static com.lanvaria.myseryshop492187.AccountTest.dialogShowing;
import static com.lanvaria.myseryshop492187.AccountTest.goOffline;
import static com.lanvaria.myseryshop492187.AccountTest.goOnline;
import static com.lanvaria.myseryshop492187.AccountTest.last;
import static com.lanvaria.myseryshop492187.AccountTest.logIn;
import static com.lanvaria.myseryshop492187.AccountTest.newProcess;
import static com.lanvaria.myseryshop492187.AccountTest.next;
import static com.lanvaria.myseryshop492187.AccountTest.page;
import static com.lanvaria.myseryshop492187.AccountTest.pick;
import static com.lanvaria.myseryshop492187.AccountTest.pressDialog;
import static com.lanvaria.myseryshop492187.AccountTest.received;
import static com.lanvaria.myseryshop492187.AccountTest.start;
import static com.lanvaria.myseryshop492187.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;
import com.lanvaria.myseryshop492187.activities.CredentialActivity;
import com.lanvaria.myseryshop492187.activities.NotificationCenterActivity;
import com.lanvaria.myseryshop492187.activities.ProAgentFormActivity;
import com.lanvaria.myseryshop492187.activities.ScoreTipsActivity;
import com.lanvaria.myseryshop492187.activities.SplashActivity;
import com.lanvaria.myseryshop492187.activities.applicationform.toc.VerificateUserActivity;
import com.lanvaria.myseryshop492187.activities.profile.AddBankAccountActivity;
import com.lanvaria.myseryshop492187.activities.profile.AddPhoneAccountActivity;
import com.lanvaria.myseryshop492187.activities.profile.InputDataActivity;
import com.lanvaria.myseryshop492187.activities.profile.MyAccountsActivity;
import com.lanvaria.myseryshop492187.activities.profile.OrderDetailsActivity;
import com.lanvaria.myseryshop492187.activities.profile.OrdersHistoryActivity;
import com.lanvaria.myseryshop492187.activities.profile.ProfileActivity2;
import com.lanvaria.myseryshop492187.activities.profile.SettingsActivity;
import com.lanvaria.myseryshop492187.activities.profile.WalletListActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentAceptedActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentActivity;
import com.lanvaria.myseryshop492187.activities.proagent.ProAgentEndActivity;
import com.lanvaria.myseryshop492187.fragments.BadgeFragment;
import com.lanvaria.myseryshop492187.fragments.PersonalSettingsFragment;
import com.lanvaria.myseryshop492187.fragments.RankingFragment2;
import com.lanvaria.myseryshop492187.utils.IntentManager;
import com.lanvaria.myseryshop492187.utils.Rocketpin;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Profile, settings, wallet and cash-out, history, payout accounts, Pro Agent, notifications, credential. */
public class ProfileMoneyTest extends AppTestBase {

    /**
     * Plain activity that IntentManager starts screens from; a new one is built before each test.
     */
    private Activity origin;

    @Before
    public void loggedIn() throws Exception {
        // Resets state and logs Ana in, so every test starts as her; tests that need another user
        // log in again.
        newProcess();
        logIn(backend, "ana.rojas@example.com");
        origin = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent the app's launcher just started from the origin screen. */
    private Intent launched() {
        // Waits for the next activity started from origin and returns its intent, so only screens
        // launched from origin are seen here.
        return waitForNextActivity(origin);
    }

    private static View row(ListView list, int position) {
        // Builds the row straight from the adapter with no view to recycle, so a row can be
        // checked without laying out the list.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Returns the first attached fragment of the given class, or null when none is attached.
     */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    private static Dialog dialogFragment(FragmentActivity activity, String tag) {
        // Waits until a fragment with the tag is registered before reading its dialog.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private JsonObject ana() {
        // Reads Ana's record from the backend on each call, so assertions see the updates the
        // screens sent.
        return backend.user("ana.rojas@example.com");
    }

    @Test
    public void profileShowsTheUserBadgesAndRanking() {
        IntentManager.getInstance().goProfile(origin, null);
        ProfileActivity2 profile = start(ProfileActivity2.class, launched());
        assertEquals("Ana", text(profile.getWindow().getDecorView(), R.id.textViewTitle));
        assertEquals("2", text(profile.getWindow().getDecorView(), R.id.textViewLevel));

        ViewPager pager = profile.findViewById(R.id.viewPager);
        // Changing the page and then idling the main looper lets the pager create that page's
        // fragment before it is looked up.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView badges = fragment(profile, BadgeFragment.class).getView().findViewById(R.id.recyclerView);
        assertEquals(5, badges.getAdapter().getItemCount());

        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView ranking = fragment(profile, RankingFragment2.class).getView().findViewById(R.id.recyclerView);
        waitFor(() -> ranking.getAdapter() != null);
        // View type 1 is the podium holder; binding it at position 0 fills the top names and
        // points.
        RecyclerView.ViewHolder podium = ranking.getAdapter().createViewHolder(ranking, 1);
        ranking.getAdapter().bindViewHolder(podium, 0);
        assertEquals("Valentina", text(podium.itemView, R.id.textViewName1));
        assertEquals("4200 XP", text(podium.itemView, R.id.textViewPoints2));
        assertTrue(received(backend, "GET /api/ranking/me"));

        // Off the network the ranking still ends its wait and shows its list.
        goOffline();
        // A new ranking fragment is added while offline; it must hide its progress bar and still
        // show one item.
        RankingFragment2 offline = new RankingFragment2();
        profile.getSupportFragmentManager().beginTransaction().add(offline, "offline").commitNow();
        waitFor(() -> offline.getView().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(1, ((RecyclerView) offline.getView().findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    @Test
    public void basicSettingsSaveWhatTheInputScreenReturns() {
        IntentManager.getInstance().goSettingsActivity(origin, 0);
        SettingsActivity settings = start(SettingsActivity.class, launched());
        TabLayout tabs = settings.findViewById(R.id.tabs);
        assertEquals(Color.WHITE, ((TextView) tabs.getTabAt(0).getCustomView()).getCurrentTextColor());
        // The phone company names must have arrived before the settings fields are used.
        waitFor(() -> received(backend, "GET /api/phone_company/names"));
        settle();
        click(settings, R.id.textViewName);
        // The name field starts the input screen for a result. That intent is run as a real
        // InputDataActivity, and its result code and intent are handed back to settings below.
        Intent input = shadowOf(settings).getNextStartedActivityForResult().intent;
        InputDataActivity inputData = start(InputDataActivity.class, input);
        assertEquals("¿Cuál es tu nombre?", text(inputData.getWindow().getDecorView(), R.id.textViewTitle));
        assertEquals("Ana", text(inputData.getWindow().getDecorView(), R.id.editTextData));
        type(inputData, R.id.editTextData, "Anita");
        click(inputData, R.id.buttonUpdate);
        shadowOf(settings).receiveResult(input, shadowOf(inputData).getResultCode(), shadowOf(inputData).getResultIntent());
        // The two password fields get different values, so the update is refused with a mismatch
        // toast; the second field is then set to match.
        for (int id : new int[]{R.id.textViewPassword, R.id.textViewPassword2}) {
            click(settings, id);
            shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().putExtra("data", id == R.id.textViewPassword ? "nuevaClave1" : "otraClave2"));
        }
        click(settings, R.id.buttonUpdate);
        assertEquals("Las contraseñas no coinciden.", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.textViewPassword2);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "nuevaClave1"));
        click(settings, R.id.buttonUpdate);
        assertEquals("La información se ha actualizado con éxito.", dialogMessage());
        assertEquals("Anita", ana().get("name").getAsString());
        // The backend keeps the new password under "_password".
        assertEquals("nuevaClave1", ana().get("_password").getAsString());
    }

    @Test
    public void personalSettingsChangeCommuneAndAskForRestart() {
        IntentManager.getInstance().goSettingsActivity(origin, 1);
        SettingsActivity settings = start(SettingsActivity.class, launched());
        waitFor(() -> received(backend, "GET /api/phone_company/names"));
        settle();
        View personal = fragment(settings, PersonalSettingsFragment.class).getView();
        assertEquals("Providencia", text(personal, R.id.textViewAddress));
        assertEquals("Mujer", text(personal, R.id.textViewSex));
        // Offline the commune list can't come, and the screen stays as it was.
        NetworkInfo network = goOffline();
        personal.findViewById(R.id.linearLayoutAddress).performClick();
        assertFalse(dialogShowing());
        assertEquals("Providencia", text(personal, R.id.textViewAddress));
        goOnline(network);
        personal.findViewById(R.id.linearLayoutAddress).performClick();
        // Region at index 0, then commune at index 2, give "Santiago", stored on the backend as
        // commune id 103.
        pick(settings, "selectregiondialog", 0);
        pick(settings, "selectcommunedialog", 2);
        assertEquals("Santiago", text(personal, R.id.textViewAddress));
        personal.findViewById(R.id.linearLayoutSex).performClick();
        // Sex option 0 is stored as "male".
        pick(settings, "selectSexDialog", 0);
        personal.findViewById(R.id.buttonUpdate).performClick();
        assertEquals("La información se ha actualizado con éxito.", dialogMessage());
        assertEquals(103, ana().get("commune_id").getAsInt());
        assertEquals("male", ana().get("sex").getAsString());
        // The first neutral press closes the success dialog and brings up the restart notice; the
        // second starts SplashActivity.
        pressDialog(R.id.buttonNeutral);
        assertTrue(dialogMessage().contains("se reiniciará tu aplicación"));
        pressDialog(R.id.buttonNeutral);
        assertEquals(SplashActivity.class.getName(), next(settings));
    }

    @Test
    public void accountSettingsSendTheBankDataAndRefuseARutWithoutHyphen() {
        // Tab index 2 opens the account settings.
        IntentManager.getInstance().goSettingsActivity(origin, 2);
        SettingsActivity settings = start(SettingsActivity.class, launched());
        waitFor(() -> received(backend, "GET /api/phone_company/names"));
        settle();
        click(settings, R.id.linearLayoutSelectBank);
        // Bank option 2 is "Banco Cordillera".
        pick(settings, "selectBankDialog", 2);
        click(settings, R.id.textViewRut);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "123456785"));
        click(settings, R.id.buttonUpdate);
        assertEquals("El rut debe contener guión y digito verificador", ShadowToast.getTextOfLatestToast());

        click(settings, R.id.textViewRut);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("data", "12345678-5"));
        click(settings, R.id.buttonUpdate);
        assertEquals("La información se ha actualizado con éxito.", dialogMessage());
        assertEquals("Banco Cordillera", ana().get("bank_name").getAsString());
        assertEquals("12345678-5", ana().get("rut").getAsString());
        pressDialog(R.id.buttonNeutral);
        assertTrue(settings.isFinishing());
    }

    @Test
    public void cashOutByBankTransferCreatesTheOrderAndEmptiesTheWallet() {
        // The first wallet entry must hold at least 5000 available for the cash-out flow to be
        // tested.
        float available = backend.wallet("ana.rojas@example.com").get(0).getAsJsonObject().get("available_to_charge").getAsFloat();
        assertTrue(available >= 5000);
        WalletListActivity wallets = start(WalletListActivity.class);
        ListView list = wallets.findViewById(R.id.listViewWallets);
        waitFor(() -> list.getAdapter() != null);
        // A total with a decimal part, such as "8000.0", still opens the confirmation.
        Rocketpin.getInstance().getUser(wallets).setTotalPayment(String.valueOf(available));
        View cash = row(list, 0);
        assertEquals("CLP", text(cash, R.id.textViewPaymentType));
        cash.findViewById(R.id.linearLayoutExchange).performClick();
        // The account selector is a dialog fragment; the cash exchange image picks the bank
        // transfer, whose confirmation names the account.
        dialogFragment(wallets, "pocketAccountSelectorDialogFragment").findViewById(R.id.imageViewCashExchange).performClick();
        // Idling lets the confirmation dialog appear before its message is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialogMessage().contains("a la cuenta Cuenta Vista del Banco Andino, número 001234567"));
        pressDialog(R.id.buttonPositive);
        waitFor(() -> "Se ha procesado tu orden".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        // The order is posted as type "cash", and afterwards the backend wallet has 0 available.
        assertTrue(last(backend, "POST /api/orders").body().contains("\"type\":\"cash\""));
        assertEquals(0f, backend.wallet("ana.rojas@example.com").get(0).getAsJsonObject().get("available_to_charge").getAsFloat(), 0f);
    }

    @Test
    public void cashOutNeedsABankProfile() {
        // Lucia is used for the case where the first wallet's exchange shows a dialog whose
        // neutral button opens SettingsActivity.
        logIn(backend, "lucia.perez@example.com");
        WalletListActivity wallets = start(WalletListActivity.class);
        ListView list = wallets.findViewById(R.id.listViewWallets);
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.linearLayoutExchange).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The message is not checked; the test only checks where the neutral button leads.
        dialogMessage();
        pressDialog(R.id.buttonNeutral);
        assertEquals(SettingsActivity.class.getName(), next(wallets));

        // LATAM miles are only explained.
        row(list, 1).findViewById(R.id.linearLayoutExchange).performClick();
        assertTrue(dialogMessage().startsWith("Tus Millas serán transferidas"));
        assertFalse(received(backend, "POST /api/orders"));
    }

    @Test
    public void walletAmountsOpenTheirHistoryAndMissions() {
        WalletListActivity wallets = start(WalletListActivity.class);
        ListView list = wallets.findViewById(R.id.listViewWallets);
        waitFor(() -> list.getAdapter() != null);
        row(list, 0).findViewById(R.id.linearLayoutDetailsAmountCharged).performClick();
        // The charged amount opens OrdersHistoryActivity; the intent is captured from the wallet
        // screen and run.
        Intent history = waitForNextActivity(wallets);
        OrdersHistoryActivity orders = start(OrdersHistoryActivity.class, history);
        // Amounts are shown with a dot as thousands separator, e.g. 3500 as "3.500" and the row as
        // "+ $3.500".
        assertEquals("3.500", text(orders.getWindow().getDecorView(), R.id.textViewTotalAmountCharged));
        ListView ordersList = orders.findViewById(R.id.listViewOrdersHistory);
        waitFor(() -> ordersList.getAdapter() != null);
        assertEquals(1, ordersList.getAdapter().getCount());
        assertEquals("+ $3.500", text(row(ordersList, 0), R.id.textViewAmount));
        // The orders request ends with an empty "kind=" parameter.
        assertTrue(last(backend, "GET /api/orders").path().endsWith("kind="));

        // The available amount opens the order details screen, which lists the missions from a
        // request filtered to approved state.
        row(list, 0).findViewById(R.id.linearLayoutAmmountDetails).performClick();
        OrderDetailsActivity details = start(OrderDetailsActivity.class, waitForNextActivity(wallets));
        assertEquals("Total disponible", text(details.getWindow().getDecorView(), R.id.textViewTitle));
        ListView missions = details.findViewById(R.id.listViewOrdersHistory);
        waitFor(() -> missions.getAdapter() != null);
        assertTrue(missions.getAdapter().getCount() > 0);
        assertTrue(last(backend, "GET /api/my/missions").path().contains("q[state_eq]=approved"));
    }

    @Test
    public void myAccountsAddsABankOrAPhoneAccount() {
        IntentManager.getInstance().goMyAccounts(origin);
        MyAccountsActivity accounts = start(MyAccountsActivity.class, launched());
        click(accounts, R.id.buttonAddAccount);
        // The dialog's default choice leads to AddBankAccountActivity; choosing the second radio
        // button leads to AddPhoneAccountActivity.
        dialogFragment(accounts, "addaccountdialog").findViewById(R.id.buttonAccept).performClick();
        assertEquals(AddBankAccountActivity.class.getName(), next(accounts));

        click(accounts, R.id.buttonAddAccount);
        Dialog dialog = dialogFragment(accounts, "addaccountdialog");
        dialog.findViewById(R.id.radioButtonAddAcount2).performClick();
        dialog.findViewById(R.id.buttonAccept).performClick();
        AddPhoneAccountActivity phone = start(AddPhoneAccountActivity.class, waitForNextActivity(accounts));
        waitFor(() -> received(backend, "GET /api/phone_company/names"));
        settle();
        click(phone, R.id.linearLayoutSelectPhoneCompany);
        // Phone company option 1 is shown as "Telecomunica".
        pick(phone, "selectAccountTypeDialog", 1);
        assertEquals("Telecomunica", text(phone.getWindow().getDecorView(), R.id.textViewSelectPhoneCompany));
    }

    @Test
    public void proAgentApplicationGoesThroughVerificationAndIsSent() {
        IntentManager.getInstance().goProAgent(origin);
        ProAgentActivity proAgent = start(ProAgentActivity.class, launched());
        ViewPager pager = proAgent.findViewById(R.id.viewPagerOnboarding);
        // Each onboarding page is found by its title and advanced with its next button, idling
        // after each click.
        for (String title : new String[]{"¿Quieres ser un Agente Pro?", "¿Qué ganas como Agente Pro?", "Sólo para los mejores"}) {
            page(pager, title).findViewById(R.id.buttonNext).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> received(backend, "GET /api/third_party/toc/status"));
        // Robolectric also lists plain starts with options (request code -1) among the starts for a result.
        ShadowActivity.IntentForResult[] verify = {null};
        // Polls the starts made for a result, skipping those with request code -1; the one-element
        // array lets the lambda keep the entry it read.
        waitFor(() -> (verify[0] = shadowOf(proAgent).getNextStartedActivityForResult()) != null && verify[0].requestCode >= 0);
        assertEquals(VerificateUserActivity.class.getName(), verify[0].intent.getComponent().getClassName());
        // Removes the verification start from the plain start list as well, so the next wait
        // returns the screen started after the result.
        shadowOf(proAgent).getNextStartedActivity();
        // A verification result of 1 sends the application and leads to ProAgentEndActivity.
        shadowOf(proAgent).receiveResult(verify[0].intent, Activity.RESULT_OK, new Intent().putExtra("verificate_result", 1));
        ProAgentEndActivity end = start(ProAgentEndActivity.class, waitForNextActivity(proAgent));
        // The backend marks Ana as applied once the end screen has sent the application.
        waitFor(() -> ana().get("agent_pro_postulated").getAsBoolean());
        assertEquals("Postulación enviada", text(end.getWindow().getDecorView(), R.id.textViewTitle));

        // Once applied, the entry leads straight to the end screen.
        waitFor(() -> Rocketpin.getInstance().getUser(origin).isProAgentPostulated());
        IntentManager.getInstance().goProAgent(origin);
        assertEquals(ProAgentEndActivity.class.getName(), launched().getComponent().getClassName());
    }

    @Test
    public void proAgentRefusalAndTheOtherProAgentScreens() {
        // A PRO agent can't apply again: the refusal is told and the screen is usable.
        logIn(backend, "pedro.soto@example.com");
        // Pedro is already a PRO agent, so the end screen's application is refused with a toast
        // and no dialog.
        start(ProAgentEndActivity.class);
        waitFor(() -> "Postulación incorrecta, intenta nuevamente".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(dialogShowing());

        ProAgentAceptedActivity accepted = start(ProAgentAceptedActivity.class);
        click(accepted, R.id.buttonFinish);
        // The finish button starts SplashActivity.
        assertEquals(SplashActivity.class.getName(), next(accepted));
        // These screens are only started, to check that they open without an error.
        start(ScoreTipsActivity.class);
        start(ProAgentFormActivity.class);
    }

    @Test
    public void notificationCentreListsTheUsersMessages() {
        NotificationCenterActivity centre = start(NotificationCenterActivity.class);
        ListView list = centre.findViewById(R.id.listViewNotifications);
        waitFor(() -> list.getAdapter() != null);
        // Ana has two notifications, so the empty-state layout stays hidden.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("¡Misión aprobada!", text(row(list, 0), R.id.textViewTitle));
        assertEquals(View.GONE, centre.findViewById(R.id.linearLayoutEmpty).getVisibility());
    }

    @Test
    public void credentialShowsTheShopperAndTheCountryOffice() {
        CredentialActivity credential = start(CredentialActivity.class);
        View screen = credential.getWindow().getDecorView();
        assertEquals("Ana Rojas", text(screen, R.id.textViewName));
        // The credential shows the RUT with dots and a hyphen, along with the office address.
        assertEquals("12.345.678-5", text(screen, R.id.textViewRut));
        assertEquals("Avenida Muestra 200, Oficina 10, Comuna Dos.", text(screen, R.id.textViewAddress));
    }
}
