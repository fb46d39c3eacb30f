package com.brinonix.homesys.pushgcm;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.AlertDetailActivity;
import com.brinonix.homesys.view.DialogActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Push (FCM) handler. A push carrying an alert ("auid") opens that alert in AlertDetailActivity
 * (from "GcmIntentServiceAlert"); any other push shows its text in DialogActivity. The phone
 * vibrates first when the user asked for it (vibrate_on_alerts). A new token is stored as the
 * login's registration stores it; the next login sends it to the server.
 */
public class GcmIntentService extends FirebaseMessagingService {

    private static final String TAG = GcmIntentService.class.getSimpleName();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        Utils.debugger.logInfo(TAG, "push received: " + data);

        String alertUniversalId = data.get(GcmConfig.GCM_ALERT_UNIVERSAL_ID);
        String alertId = data.get(GcmConfig.GCM_ALERT_ID);
        String alertDesc = data.get(GcmConfig.GCM_ALERT_DESC);
        if (alertDesc == null) {
            alertDesc = data.get(GcmConfig.GCM_MESSAGE);
        }
        if (alertDesc == null && remoteMessage.getNotification() != null) {
            alertDesc = remoteMessage.getNotification().getBody();
        }

        if (HomeSysSettings.getVibrateOnAlerts(this)) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                vibrator.vibrate(500);
            }
        }

        Intent intent;
        if (alertUniversalId != null) {
            intent = new Intent(this, AlertDetailActivity.class);
            intent.putExtra("from", "GcmIntentServiceAlert");
            intent.putExtra("alertUniversalId", alertUniversalId);
            // AlertDetailActivity loads the alert named by "alertId".
            intent.putExtra("alertId", alertId != null ? alertId : alertUniversalId);
        } else {
            intent = new Intent(this, DialogActivity.class);
            intent.putExtra("alertDesc", alertDesc);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onNewToken(String token) {
        Utils.debugger.logInfo(TAG, "new push token: " + token);
        HomeSysSettings.storeFCMRegistrationId(this, token);
    }
}
