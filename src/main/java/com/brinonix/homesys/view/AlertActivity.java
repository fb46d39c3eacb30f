/*
 * Lists the alerts of the current gateway, opens an alert's detail screen on tap, and offers a
 * multiple-delete mode with checkboxes. onCreate wires the Cancel and Validate buttons. onResume
 * reads the gateway id and requests the alert list through the generic list base class. The delete
 * menu item turns checkbox mode on. Validate sends one AlertDeleteRequest per selected alert id.
 * Each listener decrements a shared static counter and dismisses mDialog1 at zero. After a
 * successful delete, the listener evicts that alert's cache entry and reloads the list.
 * onPostRequestSuccess toggles the empty-list label.
 */
package com.brinonix.homesys.view;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.alerts.Alert;
import com.brinonix.homesys.datav2.alerts.Alerts;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.rest.AlertDeleteRequest;
import com.brinonix.homesys.rest.AlertsGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.utils.Utils;
import com.brinonix.homesys.view.adapters.ListAlertAdapter;
import com.brinonix.homesys.view.contextualsettings.AlertContextualSettingsActivity;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class AlertActivity extends HomeSysAbstractListActivity<AlertsGETRequest, Alert, Alerts> {
   
    private TextView noAlerts;
    private LinearLayout multipleDeleteBtns;
    private Button cancelBtn;
    private Button validateBtn;
    /**
     * True while the list shows selection checkboxes and the Cancel/Validate bar is available.
     */
    private boolean isMultipleDelete = false;
    /**
     * Number of delete requests in the current batch that have not yet answered; null until the
     * first batch. Being static, it is shared by every instance of this activity.
     */
    private static Integer multipleDeleteCount;
    
    public AlertActivity() {
        super(AlertsGETRequest.class);
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }
    
    /**
     * Saved scroll position, read from sp in onResume.
     */
    int firstPosition;
    int top;
    SharedPreferences sp;
    
    @Override
    protected void onPause() {
        super.onPause();
        // Dismisses the dialog shown during deletes so it is not left on screen while the activity
        // is paused.
        mDialog1.dismiss();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
         firstPosition = sp.getInt("firstPosition", 0);
         top = sp.getInt("top", 0);
         // Restores only when both values are non-zero, so position 5 with top 0 is not restored.
         if(firstPosition != 0 && top != 0)
             listView.setSelectionFromTop(firstPosition, top);
         
         // Re-read on every resume so a gateway change takes effect before the list request goes
         // out.
         gatewayId = HomeSysSettings.getGatewayId(this);
         performRequestFromOutside(true);
    }
    
    @Override
    protected void performRequestFromOutside(boolean append) {
        performRequest(append, gatewayId);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);  
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar__alerts);
        // Must be assigned here because onResume, which always follows onCreate, reads from sp.
        sp = getPreferences( Context.MODE_PRIVATE);
        
        noAlerts = (TextView) findViewById(R.id.noalerts);
        multipleDeleteBtns = (LinearLayout) findViewById(R.id.alerts_multiple_delete);
        cancelBtn = (Button) findViewById(R.id.btnRight);
        cancelBtn.setText(R.string.cancel);
        validateBtn = (Button) findViewById(R.id.btnLeft);
        validateBtn.setText(R.string.validate);      
        
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Passes the current state, which multipleDelete inverts, so this leaves checkbox
                // mode and clears the selection.
                multipleDelete(isMultipleDelete, true);
            }
            
        });
        
        validateBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ArrayList<String> toDelete = ((ListAlertAdapter) listAdapter).getToDelete();
                // With at least one alert selected, the deletes are sent and checkbox mode ends;
                // otherwise a toast is shown and the mode stays on.
                if(toDelete != null && !toDelete.isEmpty()) {
                    performMultipleDelete(toDelete);
                    multipleDelete(isMultipleDelete, true);
                } else {
                    Toast.makeText(AlertActivity.this, "No element selected !", Toast.LENGTH_LONG).show();
                }
            }
            
        });
        
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }
    

    /**
     * The isMultipleDelete argument is the state before the toggle, and the field becomes its
     * opposite. The menu passes false, which turns the mode on, and the buttons pass true, which
     * turns it off. The button bar shows only when the mode is on and the adapter has at least one
     * item.
     */
    public void multipleDelete(boolean isMultipleDelete, boolean clearTodelete) {
        ListAlertAdapter adapter = (ListAlertAdapter) listAdapter;
        if(clearTodelete)
            adapter.getToDelete().clear();
        this.isMultipleDelete = !isMultipleDelete;
        if(this.isMultipleDelete && adapter.getCount() > 0) {
            multipleDeleteBtns.setVisibility(View.VISIBLE);
        } else {
            multipleDeleteBtns.setVisibility(View.GONE);
        }       
        adapter.showCheckBox(this.isMultipleDelete);
    }

    @Override
    protected BaseAdapter initListAdapter(List<Alert> list) {
        return new ListAlertAdapter(getBaseContext(), list);
    }

    @Override
    protected ListView initListView() {
        listView = (ListView) findViewById(R.id.listView1);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Scrolls the list back to the top before starting the detail screen. The alert id
                // and the "from" marker go along as extras.
                listView.setSelection(0);
                Alert selectedDetail = (Alert) listView.getItemAtPosition(position);
                Intent intent = new Intent(AlertActivity.this, AlertDetailActivity.class);
                intent.putExtra("alertId", selectedDetail.getAlertId());
                intent.putExtra("from", "AlertActivity");
                AlertActivity.this.startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        
        return listView;
    }
    
    private void performMultipleDelete(ArrayList<String> toDelete) {
        setProgressBarIndeterminateVisibility(true);// disp progress bar
        mDialog1.show();
        
        // Set to the full batch size before any request is sent, so every listener counts down
        // from the same total. For three ids, the third answer brings it to 0 and dismisses the
        // dialog.
        multipleDeleteCount = toDelete.size(); // Dismiss when 0;
        for (String alertId : toDelete) {
            AlertDeleteRequest request = new AlertDeleteRequest(gatewayId, alertId);
            HomeSysApplication.spiceManager.getFromCacheAndLoadFromNetworkIfExpired(
                    request, request.createCacheKey(), -1L,
                    new AlertDeleteRequestListener(gatewayId, alertId));
        }
    }
    
    /**
     * Keeps the gateway and alert ids of one request so a success can evict that alert's cache
     * entry.
     */
    private class  AlertDeleteRequestListener implements RequestListener<GenericResponse> {
        private Integer gatewayId;
        private String alertId;
        
        public AlertDeleteRequestListener(Integer gatewayId, String alertId) {
            this.gatewayId = gatewayId;
            this.alertId = alertId;
        }

        @Override
        public void onRequestFailure(SpiceException spiceException) {
            // A failure still counts toward closing the dialog, then reports the error.
            if(multipleDeleteCount != null) {
                multipleDeleteCount--;
                if(multipleDeleteCount == 0)
                    mDialog1.dismiss();
            }
            displayErrorToaster(spiceException);        
        }

        @Override
        public void onRequestSuccess(GenericResponse response) {          
            // A null response dismisses the dialog at once and skips the counter, the cache
            // eviction and the reload.
            if(response == null) {
                mDialog1.dismiss();
                return;
            }
                
            try {
                // The key is built as "alert-" + gateway + "-" + alert id, for example gateway 3
                // and alert "a1" give "alert-3-a1". get() blocks until the removal completes, so
                // the reload below does not read the removed entry. Interruption or failure is
                // only logged.
                HomeSysApplication.spiceManager.removeDataFromCache(Alert.class, "alert-" + String.valueOf(gatewayId) + "-" + alertId).get();
            } catch (InterruptedException | ExecutionException e) {
                Utils.debugger.logWarning(getClass().getSimpleName(), e.getMessage());
            }   
            
            if(multipleDeleteCount != null) {
                multipleDeleteCount--;
                if(multipleDeleteCount == 0)
                    mDialog1.dismiss();
            }
            
            
            
            // Runs after every successful delete, so deleting N alerts triggers N list reloads.
            performRequestFromOutside(true);
        }    
    }

    @Override
    protected void onPostRequestSuccess(Alerts result) {
        // Shows the "no alerts" label only when the returned list is empty.
        if(result.getAlerts().size() == 0) {
            noAlerts.setVisibility(View.VISIBLE);
        } else {
            noAlerts.setVisibility(View.GONE);
        }        
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.getMenuInflater().inflate(R.menu.general_action_bar, menu);
        // Delete is made visible first, then resource flags can hide the settings or delete items
        // for this build.
        menu.findItem(R.id.action_delete).setVisible(true);
        
        if(getResources().getBoolean(R.bool.hide_alert_setting))
            menu.findItem(R.id.action_settings).setVisible(false);
        
        if(getResources().getBoolean(R.bool.hide_alert_delete) )
            menu.findItem(R.id.action_delete).setVisible(false);
            
        return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
        case R.id.action_delete:
            // Passing false with no clearing turns checkbox mode on and keeps any earlier
            // selection.
            multipleDelete(false, false);
            return true;
        case R.id.action_settings:
            Intent intent = new Intent(AlertActivity.this, AlertContextualSettingsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected int getContentViewId() {
        // The layout must contain the noalerts, alerts_multiple_delete, btnLeft, btnRight and
        // listView1 views looked up in this class.
        return R.layout.alerts;
    }
}
