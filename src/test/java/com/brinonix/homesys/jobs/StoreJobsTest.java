/*
 * Drives the store screen, reached from Settings, under Robolectric against the StandInServer, and
 * checks both the screen's views and the StandInServer's account copy. Each test starts from a
 * fresh back end. The settings helper signs in, waits until HomeSysSettings holds the expected
 * store status, and opens Settings; openStore then opens the store row from there. Orders and
 * purchases are read back through storeData, which asks for a new account copy on every call, so
 * each read sees the latest state. waitForRows and purchasesOf tie the list's row count to the
 * purchases the server holds for a year.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.view.contextualsettings.store.StoreActivity;

import java.util.Calendar;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Job 42: the prepaid SMS / voice-call store, reached from Settings when the store status is "1". */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest extends Hosted {

    /**
     * Runs before every test, so an order made by one test cannot add to the order count that the
     * next test asserts is exactly one.
     */
    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    /**
     * A new account copy is taken on each call. Jackson's path gives a missing node rather than
     * null when "store" is absent, so later path, size and iteration calls do not throw.
     */
    private static JsonNode storeData() {
        return StandInServer.state().accountCopy().path("store");
    }

    /** Signs in and opens Settings once the login has read the store status. */
    private static Activity settings(final String status) {
        final Activity home = Host.signIn();
        Host.waitForTitle(home, "Home");
        // Settings is opened only after the login has stored the requested status. The row list is
        // built from this status, which the hidden-row test depends on.
        Host.waitUntil("the store status", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The expected status is the receiver, so a setting not yet stored (null) gives
                // false instead of throwing.
                return status.equals(HomeSysSettings.getStoreShow(home));
            }
        });
        // StoreHost.settings is handed the Home activity and returns the Settings activity that
        // the tests search for the store row.
        return StoreHost.settings(home);
    }

    private static Activity openStore() {
        // Status "1" is the case in which the store row is present. The "0" case is covered by
        // theStoreRowIsHiddenWhenTheStoreStatusIsNotOne.
        Activity settings = settings("1");
        Activity store = StoreHost.openSettingsRow(settings, settings.getString(R.string.titlestore));
        // Checks that the row leads to StoreActivity with its title beside the back button before
        // any test relies on the store's views.
        assertTrue(store instanceof StoreActivity);
        assertTrue(Host.titleBesideBack(store));
        return store;
    }

    /**
     * Both conditions must hold. A row count equal to the target is not accepted while the
     * please-wait dialog of a new load is still showing, so a count left from the previous list
     * cannot pass early.
     */
    private static void waitForRows(final Activity a, final int rows) {
        Host.waitUntil(rows + " rows", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // loaded: its "please wait" dialog has closed
                return StoreHost.dialog() == null
                        && ((RecyclerView) a.findViewById(R.id.recycler_view)).getAdapter().getItemCount() == rows;
            }
        });
    }

    /**
     * Counts purchases whose created text starts with the year string, so for year Y a created
     * value "Y-…" counts one. A purchase with no created field gives an empty text and is not
     * counted.
     */
    private static int purchasesOf(String year) {
        int n = 0;
        // Iterating a missing purchases node yields nothing, so the count is then 0.
        for (JsonNode p : storeData().path("purchases")) {
            n += p.path("created").asText().startsWith(year) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void orderingAVoiceCallProductSendsItOnceConfirmed() {
        Activity store = openStore();
        // Switches to the voice-call tab first, because the product under test is listed there.
        Host.tap(store.findViewById(R.id.voice_call_btn));
        TextView name = (TextView) Host.waitForText(store, "50 voice calls");
        // dark on the light list, as the other rows
        assertEquals(Color.BLACK, name.getCurrentTextColor());
        // The tap goes to the row, the label's parent, rather than to the label itself.
        final View product = (View) name.getParent();
        // a change of mind: the confirmation is cancelled, nothing is ordered
        Host.tap(product);
        StoreHost.press(DialogInterface.BUTTON_NEGATIVE);
        Host.tap(product);
        StoreHost.press(DialogInterface.BUTTON_POSITIVE);
        // Waits for any order to arrive, then asserts the exact count separately, so a duplicate
        // order is still caught.
        Host.waitUntil("the order", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return storeData().path("orders").size() > 0;
            }
        });
        assertEquals(1, storeData().path("orders").size());
        JsonNode order = storeData().path("orders").get(0);
        // Checks that the order carries the chosen product, the signed-in owner and the device
        // field as the server recorded them.
        assertEquals("201", order.path("product_id").asText());
        assertEquals(Host.OWNER, order.path("product_owner").asText());
        assertEquals("1", order.path("dev_mac").asText());
    }

    @Test
    public void theStoreMadeAnewWhenThePhoneTurnsShowsItsSmsListAgain() {
        Activity settings = settings("1");
        StoreHost.chooseSettingsRow(settings, settings.getString(R.string.titlestore));
        // The store is taken as an ActivityController rather than an Activity, so that recreate
        // can rebuild it the way a rotation does.
        ActivityController<? extends Activity> store = SignInHost.followController(20000);
        Host.tap(store.get().findViewById(R.id.voice_call_btn));
        Host.waitForText(store.get(), "50 voice calls");
        // recreate destroys and rebuilds the activity. The test then expects the SMS list, not the
        // voice-call tab chosen before, so the tab choice is not kept across the rebuild.
        store.recreate();
        Host.waitForText(store.get(), "100 SMS");
    }

    @Test
    public void aProductListThatFailsToLoadSaysSo() {
        Activity settings = settings("1");
        // Earlier requests are settled before sessions expire, so only the product list request
        // meets the expired session.
        HomeHost.settledRequests();
        StandInServer.expireSessions();
        StoreHost.openSettingsRow(settings, settings.getString(R.string.titlestore));
        Host.waitUntil("the failure told", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The failure appears as a toast with the HTTP status. The constant is the
                // receiver, so no toast yet (null) simply keeps the wait going.
                return "HTTP 401".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void theStoreRowIsHiddenWhenTheStoreStatusIsNotOne() {
        // The server's status is set before sign-in, so the login reads "0"; settingsRow then
        // gives -1, meaning no row has the store title.
        StandInServer.storeStatus("0");
        Activity settings = settings("0");
        assertEquals(-1, StoreHost.settingsRow(settings, settings.getString(R.string.titlestore)));
    }

    @Test
    public void purchasesShowTheYearChosenInThePicker() {
        Activity store = openStore();
        Host.tap(store.findViewById(R.id.purchase_btn));
        // The purchase list opens on the current year, so the expected row count is computed from
        // the server's purchases with that year prefix.
        String thisYear = "" + Calendar.getInstance().get(Calendar.YEAR);
        waitForRows(store, purchasesOf(thisYear));
        assertEquals(thisYear, ((TextView) store.findViewById(R.id.year)).getText().toString());

        // The third purchase on the server supplies a second year to pick; the first four
        // characters of its created text are taken as that year.
        JsonNode old = storeData().path("purchases").get(2);
        String year = old.path("created").asText().substring(0, 4);
        Host.tap(store.findViewById(R.id.select_view));
        StoreHost.pick(Integer.parseInt(year));
        // Waiting for that purchase's created text shows the list has switched before its size is
        // compared.
        Host.waitForText(store, old.path("created").asText());
        waitForRows(store, purchasesOf(year));
        assertEquals(year, ((TextView) store.findViewById(R.id.year)).getText().toString());
        Host.waitForText(store, "14.90");
    }

    @Test
    public void transactionsShowThePointsLeftAndTheCallsOfTheChosenDays() {
        Activity store = openStore();
        Host.tap(store.findViewById(R.id.transaction_btn));
        Host.waitForText(store, "120");
        waitForRows(store, 2);
        // "Last 30 days" is the range label before anything is picked, shown with two rows.
        assertEquals("Last 30 days", ((TextView) store.findViewById(R.id.day_tv)).getText().toString());

        Host.tap(store.findViewById(R.id.select_view));
        // Picking 3 gives the "Last 60 days" range, and the row count grows from 2 to 3.
        StoreHost.pick(3);
        waitForRows(store, 3);
        assertEquals("Last 60 days", ((TextView) store.findViewById(R.id.day_tv)).getText().toString());

        // Switching to voice calls changes both the points figure and its label, and narrows the
        // list to a single call.
        Host.tap(store.findViewById(R.id.voice_call_btn));
        Host.waitForText(store, "35");
        Host.waitForText(store, store.getString(R.string.voice_call_point));
        waitForRows(store, 1);
        Host.waitForText(store, "+33600000002");
    }

    @Test
    public void anExpiredSessionEmptiesThePurchasesAndShowsNoPoints() {
        final Activity store = openStore();
        Host.tap(store.findViewById(R.id.purchase_btn));
        String thisYear = "" + Calendar.getInstance().get(Calendar.YEAR);
        waitForRows(store, purchasesOf(thisYear));
        // Sessions expire only after the first list has loaded. Picking the same year then forces
        // a reload that fails, and the list must empty to 0 rows.
        StandInServer.expireSessions();
        Host.tap(store.findViewById(R.id.select_view));
        StoreHost.pick(Integer.parseInt(thisYear));
        waitForRows(store, 0);
        Host.tap(store.findViewById(R.id.transaction_btn));
        Host.waitUntil("no points", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // With the session expired, the points view is expected to read "0".
                return "0".equals(((TextView) store.findViewById(R.id.points)).getText().toString());
            }
        });
    }
}
