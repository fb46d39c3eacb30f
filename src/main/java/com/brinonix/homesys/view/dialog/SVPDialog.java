/*
 * Shows a borderless dialog with an icon, a message and a close button. The constructor builds the
 * window and looks up the three views once. showDialogTheme then fills those views, sets the
 * button to dismiss, and displays the dialog.
 */
package com.brinonix.homesys.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinonix.homesys.R;

/**
 *  自定义Dialog
 *
 */
public class SVPDialog extends Dialog {

    private ImageView icon;
    private TextView msgview;
    private ImageButton cancelBtn;

    public SVPDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        // The title feature has to be dropped before setContentView, because the window rejects
        // feature requests once content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // A transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        setContentView(R.layout.svp_dialog);

        cancelBtn = (ImageButton) findViewById(R.id.dismiss_btn);
        icon = (ImageView) findViewById(R.id.dialog_image);
        msgview = (TextView) findViewById(R.id.msgView);
    }


    public void showDialogTheme(Drawable drawable, String msg) {
        icon.setImageDrawable(drawable);
        msgview.setText(msg);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        show();
    }

}
