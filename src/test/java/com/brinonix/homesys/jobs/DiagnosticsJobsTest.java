/*
 * Checks three diagnostic paths of the app under Robolectric against a freshly started
 * StandInServer back end: an uncaught worker crash, connectivity broadcasts and a refused sign-in.
 * Each test makes the app act, then reads the outcome in three places. These are the screen the
 * app returns to with its toast or dialog, the local ErrorDataSource or NetworkDataSource rows,
 * and the JSON reports the server collected. report() waits for those reports and unwraps the
 * first one.
 */
package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Process;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.launch.Hosted;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.adapters.ErrorDataSource;
import com.brinonix.homesys.view.adapters.ErrorItem;
import com.brinonix.homesys.view.adapters.NetworkDataSource;
import com.brinonix.homesys.view.adapters.NetworkItem;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import standin.backend.StandInServer;

/** Job 47: crash, connectivity and error reports (error.db, network.db, /test/remote_log.php). */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsJobsTest extends Hosted {

    @Before
    public void backEnd() {
        Host.freshBackEnd();
    }

    /** The first diagnostic report the stand-in received. */
    private static JsonNode report() {
        // Polls for up to 10 s until the server holds at least one report; only then is the first
        // one read below.
        Host.waitUntil("a report", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.remoteLogs().size() > 0;
            }
        });
        // SendLogToServer posts a one-element array
        return StandInServer.remoteLogs().get(0).get(0);
    }

    @Test
    public void aCrashIsStoredReportedAndTheAppRestartsAtLogin() throws Exception {
        Host.signIn();
        // the handler ends the process: the JVM of the tests must outlive it
        SecurityManager before = System.getSecurityManager();
        // For the crash only, checkPermission allows every permission, which lets the finally
        // block put the old manager back. checkExit throws, so a System.exit from the app's crash
        // handling becomes a SecurityException on the worker thread instead of ending the test
        // JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // The exception is thrown on its own thread so that nothing catches it and it reaches
            // the uncaught-exception handler; join waits at most 10 s for that handling to finish.
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("crash in a worker");
                }
            });
            worker.start();
            worker.join(10000);
        } finally {
            System.setSecurityManager(before);
        }
        // ShadowProcess records that the app killed its own pid, which is then checked instead of
        // the process really ending.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        Activity login = Host.follow(10000);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.getIntent().getStringExtra("error").contains("crash in a worker"));
        assertEquals("App restart...", ShadowToast.getTextOfLatestToast());

        ErrorDataSource errors = new ErrorDataSource(Host.app());
        errors.open();
        List<ErrorItem> rows = errors.loadErrors();
        assertEquals(1, rows.size());
        assertEquals(Host.OWNER, rows.get(0).getAccount());
        assertTrue(rows.get(0).getStackTrace().contains("crash in a worker"));

        JsonNode report = report();
        assertEquals(Host.OWNER, report.path("UserID").asText());
        assertTrue(report.path("CrashErrorLog").asText().contains("crash in a worker"));
    }

    @Test
    public void connectivityChangesAreLoggedAndALossReturnsToLoginWithTheNotice() {
        Activity home = Host.signIn();
        Host.app().sendBroadcast(StoreHost.connectivity(true));
        Host.idle();
        NetworkDataSource network = new NetworkDataSource(Host.app());
        network.open();
        List<NetworkItem> rows = network.loadNetWorks();
        assertEquals(1, rows.size());
        assertEquals("WIFI", rows.get(0).getStatus());
        assertEquals(Host.OWNER, rows.get(0).getAccount());

        // Losing the network adds a second row, brings back the login screen with the disconnect
        // dialog, and posts a report whose Network field reads "Network disconnected".
        Host.app().sendBroadcast(StoreHost.connectivity(false));
        Host.idle();
        Activity login = Host.follow(10000);
        assertTrue(login instanceof LoginActivity);
        assertTrue(StoreHost.dialogSays(login.getString(R.string.disconnect)));
        assertEquals(2, network.loadNetWorks().size());
        JsonNode report = report();
        assertEquals("Network disconnected", report.path("Network").asText());
        assertEquals(Host.OWNER, report.path("UserID").asText());

        // the home screen's receiver goes with it
        new Instrumentation().callActivityOnDestroy(home);
        // Checks that the home screen's receiver is gone: if it were still registered, this
        // broadcast would add a third row.
        Host.app().sendBroadcast(StoreHost.connectivity(true));
        Host.idle();
        assertEquals(2, network.loadNetWorks().size());
    }

    @Test
    public void aRefusedLoginIsToastedAndReported() {
        // The seeded user with a wrong password is refused, and the app both toasts the message
        // and reports the code 101 in the Other field.
        Activity login = Host.start(LoginActivity.class);
        ((TextView) login.findViewById(R.id.editTextSignMail)).setText(Host.OWNER);
        ((TextView) login.findViewById(R.id.editTextSignPwd)).setText("not-the-password");
        login.findViewById(R.id.login_btnSignIn).performClick();
        JsonNode report = report();
        assertEquals("101", report.path("Other").asText());
        assertEquals("Invalid login or password", ShadowToast.getTextOfLatestToast());
    }
}
