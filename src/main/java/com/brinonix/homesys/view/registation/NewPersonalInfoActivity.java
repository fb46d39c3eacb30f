/*
 * Collects the details for a new account and sends them to the server named by the "baseURL"
 * extra, then opens SystemRegisterationActivity with the same URL. Title, preferred language and
 * phone country code are each chosen in a NumberPicker dialog, and all three dialogs share one
 * layout. Each dialog reads the current label to find its start position and writes the chosen
 * code back into a field (titleCode, langCode) or into a button and input. checkSubmitEnable
 * decides whether submit is live, and it runs only on a landline editor action or a tap on the
 * language button. Submitting checks the email, shows mDialog1 and runs HttpUtils.createNewAccount
 * on a new thread, going back to the main thread for every view change.
 */
package com.brinonix.homesys.view.registation;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.rest.HttpUtils;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.HomeSysAbstractActivity;
import com.brinonix.homesys.view.dialog.SVPDialog;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

public class NewPersonalInfoActivity extends HomeSysAbstractActivity {
    ImageButton title_btn;
    Button local_mobile_btn,local_landline_btn;
    ImageButton prefer_language_btn;
    Button submit_btn;
    private EditText input_first_name,input_last_name,input_email,input_mobile_phone,input_landline;
    private TextView title,prefer_language;
    /**
     * Codes sent with the account request. titleCode is the 1-based position of the chosen title
     * and langCode comes from R.array.lang_code. They start as "1" and "zh_TW" in onCreate and
     * keep those values until a dialog changes them.
     */
    private String titleCode,langCode;
    /**
     * phoneCodeArray holds the bare codes that are written to the buttons and inputs.
     * phoneNumTitleArray holds code plus country at the same index and serves only as picker
     * labels.
     */
    private String[] phoneCodeArray, phoneNumTitleArray;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_new_personal_info;
    }

    @Override
    protected void performRequest(boolean isUsingCache, Object... arg) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features have to be requested before any content is placed in the window, so this
        // call comes ahead of super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ActionBarUtils.setActionBar(this,R.layout.action_bar,R.string.create_new_account);
        BackgroundUtils.displayBackground(getApplicationContext(),this);
        String[] phoneCountryArray = getResources().getStringArray(R.array.phone_Country);
        // The launching intent must carry extras. "baseURL" is used for the request and for the
        // next screen, and "email" prefills the email input.
        Bundle extras = getIntent().getExtras();
        final String website = extras.getString("baseURL");
        titleCode = "1";
        langCode = "zh_TW";
        phoneCodeArray = getResources().getStringArray(R.array.phone_code);
        phoneNumTitleArray = new String[phoneCodeArray.length];
        // Entries are joined by index with no separator: index 0 becomes phoneCodeArray[0]
        // followed directly by phoneCountryArray[0], so the two resource arrays are expected to
        // line up.
        for(int i=0;i<phoneCountryArray.length;i++){
            phoneNumTitleArray[i] = phoneCodeArray[i]+phoneCountryArray[i];
        }
        title = (TextView) findViewById(R.id.select_title);
        prefer_language = (TextView) findViewById(R.id.select_language);
        input_first_name = (EditText) findViewById(R.id.input_first_name);
        input_last_name = (EditText) findViewById(R.id.input_last_name);
        input_email = (EditText) findViewById(R.id.input_email);
        input_email.setText(extras.getString("email"));
        input_mobile_phone = (EditText) findViewById(R.id.input_mobile_phone);
        input_landline = (EditText) findViewById(R.id.input_landline);

        title_btn = (ImageButton) findViewById(R.id.title_btn);
        local_mobile_btn = (Button) findViewById(R.id.local_mobile_num_btn);
        local_landline_btn = (Button) findViewById(R.id.local_landline_num_btn);
        prefer_language_btn = (ImageButton) findViewById(R.id.input_prefer_language_btn);
        submit_btn = (Button) findViewById(R.id.submit_btn);
        // Submit starts disabled and dimmed, and only checkSubmitEnable turns it on.
        submit_btn.setEnabled(false);
        submit_btn.setAlpha(0.5f);

        title_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTitlePickerDialog();
            }
        });

        local_mobile_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneNumPickerDialog("mobile");
            }
        });

        local_landline_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPhoneNumPickerDialog("landline");
            }
        });

        // Returning false lets the IME action carry on as usual. This listener does not run
        // checkSubmitEnable, so an edit here is picked up only by a later landline action or
        // language tap.
        input_mobile_phone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                return false;
            }
        });

        input_landline.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Re-evaluates the submit button each time the landline field fires an editor
                // action, such as Done.
                checkSubmitEnable();
                return false;
            }
        });

        prefer_language_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs before the dialog opens, so it sees the fields as they are now.
                // The language itself is not part of the check.
                checkSubmitEnable();
                showLanguagePickerDialog();
            }
        });

        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the email fails, an error dialog is shown and the method stops here, so no
                // thread is started and mDialog1 is never shown.
                if(!isValidEmail(input_email.getText().toString())){
                    new SVPDialog(NewPersonalInfoActivity.this,true,null).showDialogTheme(getResources().getDrawable( R.drawable.picto_error),getString(R.string.invalid_email));
                    return;
                }
                // mDialog1 stays up until one of the two callbacks dismisses it on the main
                // thread.
                mDialog1.show();
                Runnable run = new Runnable() {
                    @Override
                    public void run() {

                        // The network call runs on this worker thread. The field texts are also
                        // read here, at the moment the request is built.
                        HttpUtils.createNewAccount(NewPersonalInfoActivity.this, website, titleCode, input_first_name.getText().toString(),
                                input_last_name.getText().toString(), input_email.getText().toString(), input_mobile_phone.getText().toString()
                                ,input_landline.getText().toString() , langCode, new HttpUtils.HttpUtilCallback() {
                                    @Override
                                    public void onSuccess(final JSONObject obj) {
                                        // View and navigation work from the callback is posted
                                        // with runOnUiThread, because views may only be touched on
                                        // the main thread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialog1.dismiss();
                                                // The base URL is passed on so that the next
                                                // registration step talks to the same server.
                                                Intent intent = new Intent(NewPersonalInfoActivity.this,SystemRegisterationActivity.class);
                                                intent.putExtra("baseURL",website);
                                                startActivity(intent);
                                                overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onFail(final String errorMsg) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                mDialog1.dismiss();
                                                // The error text is shown exactly as received. The
                                                // user stays on this screen and can submit again.
                                                new SVPDialog(NewPersonalInfoActivity.this,true,null).showDialogTheme(getResources().getDrawable( R.drawable.picto_error),errorMsg);
                                            }
                                        });
                                    }
                                });
                    }
                };
                new Thread(run).start();

            }
        });
    }

    /**
     * Enables submit only when first name, last name and email are non-empty and both phone inputs
     * are longer than five characters. For example, a mobile of "12345" (length 5) keeps it
     * disabled, while "123456" (length 6) passes. The alpha follows the enabled state: 0.5 when
     * off, 1 when on.
     */
    private void checkSubmitEnable(){
        if("".equals(input_first_name.getText().toString()) || "".equals(input_last_name.getText().toString()) || "".equals(input_email.getText().toString()) || input_mobile_phone.getText().toString().length() <= 5
                || input_landline.getText().toString().length() <= 5){
            submit_btn.setEnabled(false);
            submit_btn.setAlpha(0.5f);
        }else{
            submit_btn.setEnabled(true);
            submit_btn.setAlpha(1f);
        }
    }

    /**
     * Opens a code picker for one of the two phone fields. A type of "mobile" selects the mobile
     * button and input; any other value selects the landline pair.
     */
    private void showPhoneNumPickerDialog(final String type) {
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.scenes_picker_dialog);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.scene_cancel);
        final Button confirmBtn = (Button) dialog.findViewById(R.id.scene_play);
        cancelBtn.setText(R.string.cancel);
        confirmBtn.setText(R.string.confirm);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker);
        // Picker positions map one to one onto phoneNumTitleArray and phoneCodeArray.
        np.setMaxValue(phoneNumTitleArray.length - 1);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        List<String> items;
        Button target_btn;
        int currentValue;
        // Both branches search the same code list. They differ only in which button's text
        // supplies the starting position.
        if ("mobile".equals(type)) {
            items = Arrays.asList(phoneCodeArray);
            target_btn = local_mobile_btn;
            // indexOf returns -1 when the button text is not one of the codes, as before any pick.
            // Since wrapping is off, NumberPicker.setValue then sets the minimum, 0.
            currentValue = items.indexOf(target_btn.getText().toString());
        } else {
            items = Arrays.asList(phoneCodeArray);
            target_btn = local_landline_btn;
            currentValue = items.indexOf(target_btn.getText().toString());
        }
        // The labels show code plus country, but the value read back on confirm indexes the bare
        // code array.
        np.setDisplayedValues(phoneNumTitleArray);
        np.setValue(currentValue);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen code replaces both the button label and the whole input text, so a
                // number already typed is cut back to just the code. For example, picking index 2
                // writes phoneCodeArray[2] to both.
                String phoneNumTitle = phoneCodeArray[np.getValue()];
                if ("mobile".equals(type)) {
                    local_mobile_btn.setText(phoneNumTitle);
                    input_mobile_phone.setText(phoneNumTitle);
                } else {
                    local_landline_btn.setText(phoneCodeArray[np.getValue()]);
                    input_landline.setText(phoneNumTitle);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Lets the user pick a title. The chosen position becomes titleCode and the label goes into
     * the title TextView, which the next opening reads for its start position.
     */
    private void showTitlePickerDialog(){
        final Dialog dialog = new Dialog(this);
        final String[] titles = getResources().getStringArray(R.array.newaccount_title);
        dialog.setTitle("Select title");
        dialog.setContentView(R.layout.scenes_picker_dialog);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.scene_cancel);
        final Button confirmBtn = (Button) dialog.findViewById(R.id.scene_play);
        cancelBtn.setText(R.string.cancel);
        confirmBtn.setText(R.string.confirm);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker);
        np.setMaxValue(titles.length - 1);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        List<String> items;
        items = Arrays.asList(titles);
        // If the TextView text is not in the array, indexOf returns -1 and setValue falls back to
        // 0.
        int currentValue = items.indexOf(title.getText().toString());
        np.setDisplayedValues(titles);
        np.setValue(currentValue);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // titleCode is 1-based: the first title (index 0) gives "1", and the third (index
                // 2) gives "3".
                titleCode = String.valueOf(np.getValue()+1);
                title.setText(titles[np.getValue()]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Picks a preferred language. R.array.lang and R.array.lang_code are read as parallel arrays,
     * so the display name and the code at one index belong together.
     */
    private void showLanguagePickerDialog(){
        final Dialog dialog = new Dialog(this);
        final String[] languages = getResources().getStringArray(R.array.lang);
        final String[] languages_code = getResources().getStringArray(R.array.lang_code);
        dialog.setTitle("Select language");
        dialog.setContentView(R.layout.scenes_picker_dialog);
        final Button cancelBtn = (Button) dialog.findViewById(R.id.scene_cancel);
        final Button confirmBtn = (Button) dialog.findViewById(R.id.scene_play);
        cancelBtn.setText(R.string.cancel);
        confirmBtn.setText(R.string.confirm);
        final NumberPicker np = (NumberPicker) dialog.findViewById(R.id.scene_picker);
        np.setMaxValue(languages.length - 1);
        np.setMinValue(0);
        np.setWrapSelectorWheel(false);
        List<String> items;
        items = Arrays.asList(languages);
        int currentValue = items.indexOf(prefer_language.getText().toString());
        np.setDisplayedValues(languages);
        np.setValue(currentValue);
        np.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is what gets sent to the server. The display name only updates the
                // label that sets the start position next time.
                langCode = languages_code[np.getValue()];
                prefer_language.setText(languages[np.getValue()]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
