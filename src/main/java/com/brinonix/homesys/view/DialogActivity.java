/*
 * Shows a pushed message as a light alert dialog over an otherwise empty activity, and finishes
 * the activity when the dialog is closed by its button or cancelled.
 */
package com.brinonix.homesys.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.brinonix.homesys.HomeSysBaseActivity;
import com.brinonix.homesys.R;
import com.brinonix.homesys.utils.Utils;

public class DialogActivity extends HomeSysBaseActivity
{

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Utils.debugger.logInfo("DialogActivity","onCreate");

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
        builder.setTitle(getResources().getString(R.string.gcm_new_message));

        // getExtras() is assumed non-null; only a missing alertDesc entry falls back to the fixed
        // text.
        String message = getIntent().getExtras().getString("alertDesc");
        builder.setMessage(message != null ? message : "Fail to get the message.");

        builder.setNeutralButton(getResources().getString(R.string.close_action), new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                DialogActivity.this.finish();
            }
        });

        // Cancelling, for example with the back key, bypasses the button, so this listener also
        // finishes the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            public void onCancel(DialogInterface dialog)
            {
                DialogActivity.this.finish();
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
