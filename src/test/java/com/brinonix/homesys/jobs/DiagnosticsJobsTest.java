package com.brinonix.homesys.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinonix.homesys.launch.Host;
import com.brinonix.homesys.view.LoginActivity;
import com.brinonix.homesys.view.adapters.ErrorDataSource;
import com.brinonix.homesys.view.adapters.ErrorItem;
import com.brinonix.homesys.view.adapters.NetworkDataSource;
import com.brinonix.homesys.view.adapters.NetworkItem;

import java.security.Permission;
import java.util.List;
import java.util.concurrent.Callable;

import org.codehaus.jackson.JsonNode;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import standin.backend.StandInServer;

/** Job 47: crash, connectivity and error reports. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosticsJobsTest {

    private Thread.UncaughtExceptionHandler saved;

    @Before
    public void backEnd() {
        Host.freshBackEnd();
        saved = Thread.getDefaultUncaughtExceptionHandler();
        ShadowLog.stream = System.out;
    }

    @After
    public void restore() {
        Thread.setDefaultUncaughtExceptionHandler(saved);
    }

    private static void waitForReports(final int n) {
        Host.waitUntil(n + " reports", 10000, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StandInServer.remoteLogs().size() >= n;
            }
        });
    }

    @Test
    public void aCrashIsStoredReportedAndTheAppRestartsAtLogin() throws Exception {
        Host.signIn();
        SecurityManager before = System.getSecurityManager();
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
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    throw new IllegalStateException("crash in a worker");
                }
            });
            t.start();
            t.join(10000);
        } finally {
            System.setSecurityManager(before);
        }
        Activity login = Host.follow(10000);
        assertTrue(login instanceof LoginActivity);
        assertTrue(login.getIntent().getStringExtra("error").contains("crash in a worker"));
        ErrorDataSource errors = new ErrorDataSource(Host.app());
        errors.open();
        List<ErrorItem> rows = errors.loadErrors();
        assertEquals(1, rows.size());
        assertEquals(Host.OWNER, rows.get(0).getAccount());
        waitForReports(1);
        JsonNode report = StandInServer.remoteLogs().get(0);
        System.out.println("DBG report " + report);
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void connectivityChangesAreLoggedAndALossReturnsToLogin() {
        Host.signIn();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        Intent up = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        up.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi);
        Host.app().sendBroadcast(up);
        Host.idle();
        NetworkDataSource network = new NetworkDataSource(Host.app());
        network.open();
        List<NetworkItem> rows = network.loadNetWorks();
        System.out.println("DBG rows " + rows.size());
        NetworkInfo lost = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED);
        Intent down = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        down.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, lost);
        down.putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        Host.app().sendBroadcast(down);
        Host.idle();
        Activity login = Host.follow(10000);
        assertTrue(login instanceof LoginActivity);
        waitForReports(1);
        System.out.println("DBG report " + StandInServer.remoteLogs().get(0));
        System.out.println("DBG rows " + network.loadNetWorks().size());
    }
}
