/*
 * Lists the remotes of the current gateway and lets the user open one. The base list activity gets
 * the request class from the constructor, then asks this subclass for the content layout, list
 * view and adapter. Each resume fetches the list through performRequest with the stored gateway
 * id, and onPostRequestSuccess shows or hides an empty-state text. A tap opens RemoteActivity and
 * the context menu opens RemoteDetailsActivity for a result; both read the remote at the row's
 * position in listItems, so that list must match the adapter's order.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.devices.Remote;
import com.brinonix.homesys.datav2.devices.Remotes;
import com.brinonix.homesys.rest.RemotesGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;
import com.brinonix.homesys.view.adapters.RemotesListAdapter;

import java.util.List;

public class RemotesActivity extends HomeSysAbstractListActivity<RemotesGETRequest, Remote, Remotes> {

    private static final String TAG = RemotesActivity.class.getSimpleName();
    /**
     * Request code sent with startActivityForResult when the details screen is opened from the
     * context menu.
     */
    public static final int REQUEST_REMOTE_UPDATE = 1;

    private ListView remotesListView;

    private TextView noRemotes;

    public RemotesActivity(){
        super(RemotesGETRequest.class);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The action-bar feature must be requested before super.onCreate, because Android rejects
        // requestFeature once content has been added to the window.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar_home, R.string.actionbar_system);
        BackgroundUtils.displayBackground(getApplicationContext(), this);
        // Read once here and reused by every later fetch in performRequestFromOutside.
        this.gatewayId = HomeSysSettings.getGatewayId(this);
        this.noRemotes = (TextView) this.findViewById(R.id.noremotes);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDialog1.dismiss();
    }

    @Override
    protected void onResume() {
        if (getResources().getBoolean(R.bool.portrait_only)){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        super.onResume();
        // Each resume refetches with costly false, so coming back from a remote screen refreshes
        // the list.
        this.performRequestFromOutside(false);
    }

    @Override
    protected void performRequestFromOutside(boolean costly) {
        // Only the log text depends on costly; the flag itself goes unchanged to performRequest
        // together with the gateway id.
        if(costly)
            Log.e("REMOTES", "Cache");
        else
            Log.e("REMOTES", "NO Cache");

        performRequest(costly, gatewayId);
    }

    @Override
    protected ArrayAdapter<Remote> initListAdapter(List<Remote> listItems) {
        return new RemotesListAdapter(this, listItems);
    }

    @Override
    protected ListView initListView() {
        remotesListView = (ListView) findViewById(R.id.remotes_list);
        remotesListView.setDivider(null);
        remotesListView.setDividerHeight(0);
        registerForContextMenu(remotesListView);
        remotesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                remotesListView.setSelection(0);
                Intent intent = new Intent(RemotesActivity.this,
                        RemoteActivity.class);
                // The tapped row's id and type travel as the extras remoteId and remoteType, read
                // from listItems at the same position the adapter shows.
                intent.putExtra("remoteId", listItems.get(position).getId());
                intent.putExtra("remoteType", listItems.get(position).getType());
                startActivity(intent);
                RemotesActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });
        return remotesListView;
    }

    /** The list is registered for a context menu: its one entry opens the remote's details (rename). */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.add(R.string.remote);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Intent intent = new Intent(this, RemoteDetailsActivity.class);
        // Any menu item leads here; the cast holds because the menu was registered on a ListView,
        // which supplies AdapterContextMenuInfo with the long-pressed row's position.
        intent.putExtra("remoteId", listItems.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position).getId());
        startActivityForResult(intent, REQUEST_REMOTE_UPDATE);
        return true;
    }

    @Override
    protected void onPostRequestSuccess(Remotes result) {
        // An empty result shows the noremotes text and any other hides it, so the text follows the
        // latest successful fetch.
        if(result.getRemotes().size() == 0){
            noRemotes.setVisibility(View.VISIBLE);
        }else{
            noRemotes.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getContentViewId() {
        // This layout must contain the remotes_list and noremotes views looked up in initListView
        // and onCreate.
        return R.layout.remotes;
    }
}
