/*
 * Shows the gateway's detail dashboard: the header icons and status, plus tiles for network,
 * battery, mobile signal, two USB ports and firmware. It fetches the gateway through the inherited
 * request code in onCreate and again in onResume, both allowing a cached result. onRequestSuccess
 * then maps each response field to a tile's text and bottom icon. Tapping the header acts as back,
 * and the firmware tile opens the firmware screen.
 */
package com.brinonix.homesys.view;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.gateway.Battery;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.Modem;
import com.brinonix.homesys.rest.GatewayGETRequest;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.ActionBarUtils;
import com.brinonix.homesys.utils.BackgroundUtils;

public class SystemGatewayDetailActivity extends HomeSysAbstractRequestActivity<GatewayGETRequest, Gateway> implements SwipeRefreshLayout.OnRefreshListener {
    
    private RelativeLayout actionCentraleSettings;
    private RelativeLayout firmwareLayout;
    private RelativeLayout mInternetLayout;
    private Button netButton;
    private Button batteryButton;
    private Button usbButton;
    private Button signalButton;
    private Button usb2Button;
    private Button firmwareButton;
    private TextView gatewayShortStatus;
    private TextView netStatus;
    private TextView batteryStatus;
    private TextView usb1status;
    private TextView signalStatus;
    private TextView usb2Status;
    private TextView firmwareStatus;
    private ImageView drawableLeft;
    private ImageView drawableRight;
    
    public SystemGatewayDetailActivity() {
        super(GatewayGETRequest.class);
    }
    
	/** This method handles the changing background when orientation change.
	 *
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	super.onConfigurationChanged(newConfig);
	BackgroundUtils.displayBackground(this.getApplicationContext(), this);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// The action bar feature has to be requested before a content view exists, so it precedes
    	// super.onCreate.
    	this.getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
        super.onCreate(savedInstanceState);
        ActionBarUtils.setActionBar(this, R.layout.action_bar,R.string.actionbar_system);
        BackgroundUtils.displayBackground(this.getApplicationContext(), this);
        gatewayId = HomeSysSettings.getGatewayId(this);
        actionCentraleSettings = (RelativeLayout) this.findViewById(R.id.system_btn_gateway);
        
        mInternetLayout = (RelativeLayout) this.findViewById(R.id.gateway_network_layout);
        // The network tile moves right and down by half the diamond background's minimum height,
        // and the firmware tile sits one full height below it; with a height of 120 px the network
        // tile shifts by 60 on each axis.
        int decalageVertical = getResources().getDrawable(R.drawable.btn_bg_home_losange_off).getMinimumHeight();
    	mInternetLayout.setX(mInternetLayout.getX()+decalageVertical/2);
    	mInternetLayout.setY(mInternetLayout.getY()+decalageVertical/2);
    	
    	firmwareLayout = (RelativeLayout) this.findViewById(R.id.firmware_layout);   
        // Uses the network tile's already shifted position, so these lines must follow the shift
        // above.
        firmwareLayout.setX(mInternetLayout.getX());
        firmwareLayout.setY(mInternetLayout.getY()+decalageVertical);
        
        gatewayShortStatus = (TextView) this.findViewById(R.id.system_gateway_shortdesc);
        netStatus = (TextView) this.findViewById(R.id.gateway_network_status);
        batteryStatus = (TextView) this.findViewById(R.id.gateway_battery_status);
        usb1status = (TextView) this.findViewById(R.id.gateway_usb1_status);
        signalStatus = (TextView) this.findViewById(R.id.gateway_signal_status);
        usb2Status = (TextView) this.findViewById(R.id.gateway_usb2_status);
        firmwareStatus = (TextView) this.findViewById(R.id.gateway_firmware_status);
       
       
        drawableLeft = (ImageView) this.findViewById(R.id.system_btn_gateway_drawable_g); 
        drawableRight = (ImageView) this.findViewById(R.id.system_btn_gateway_drawable_d);
        netButton = (Button) findViewById(R.id.system_gateway_btn_gateway_network);
        batteryButton = (Button) findViewById(R.id.system_gateway_btn_battery);
        usbButton = (Button) findViewById(R.id.system_gateway_btn_usb);
        signalButton = (Button) findViewById(R.id.system_gateway_btn_signal);
        usb2Button = (Button) findViewById(R.id.system_gateway_btn_usb2);
        firmwareButton = (Button) findViewById(R.id.system_gateway_btn_firmware);
        // The header here returns to the previous screen instead of opening anything.
        actionCentraleSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	onBackPressed();
            }
        });
        
        firmwareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(SystemGatewayDetailActivity.this, System_firmwareActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            }
        });

        // onResume also runs after onCreate, so the gateway is requested at start and again on
        // each return to this screen.
        performRequestFromOutside(true);
    }
    
	@Override
    protected void onResume() {
    	if (getResources().getBoolean(R.bool.portrait_only)) {
    		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}
        super.onResume();
        performRequestFromOutside(true);
    }
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// Any shown progress dialog is closed when the screen pauses.
		mDialog1.dismiss();
	}
	
    @Override
    protected void performRequestFromOutside(boolean fromCache) {
        performRequest(fromCache, gatewayId);
    }

    @Override
    protected void onRequestSuccess(Gateway gateway, Object... params) {

    	int gatewaystatus=gateway.getGatewayStatus();
    	// The gateway type comes from the response's extra properties; "HSC05" picks that picture
    	// and any other value picks the generic gateway picture.
    	Object gatewayType = gateway.getAdditionalProperties().get("gateway_type");
    	if(gatewayType.equals("HSC05"))
    		drawableLeft.setImageResource(R.drawable.picto_hsc05);
    	else
    		drawableLeft.setImageResource(R.drawable.picto_centrale);
    	// Same mapping as the list screen: 1 OK, 0 minor, -2 major, and other values leave the
    	// icon unchanged.
    	if(gatewaystatus==1)
        	drawableRight.setImageResource(R.drawable.picto_gateway_ok); 
        else if(gatewaystatus==0)
        	drawableRight.setImageResource(R.drawable.picto_gateway_minor_issue);
        else if(gatewaystatus==-2)
            drawableRight.setImageResource(R.drawable.picto_gateway_major_issue);
    	
        gatewayShortStatus.setText(gateway.getGatewayStatusDesc());
        // The network text shows OK only when the connection value is 1. Otherwise the text is
        // cleared and the icon shows the off state.
        if(gateway.getNetConnection()==1)
        {
        	netStatus.setText(getString(R.string.system_gateway_ok));
        	netButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_gateway_network_on);
        }
        else
        {
        	netStatus.setText("");
        	netButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_gateway_network_off);
        }
        Battery battery = gateway.getBattery();
        String mBattStatus;
        // Levels 0, -1 and -2 show the no-battery icon and text; otherwise the text is label +
        // hours + unit, so 12 hours gives label + "12" + unit.
        if (gateway.getBattery().getLevel() == 0 || gateway.getBattery().getLevel() == -1 || gateway.getBattery().getLevel() == -2) {
        	batteryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_battery_no);
        	mBattStatus = getString(R.string.system_battery_no);
        } else {
        	batteryButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, battery.getBatteryIconResId());
        	mBattStatus = getString(R.string.system_gateway_detail_battery)+
                battery.getHoursAutonomy()+
                getString(R.string.system_gateway_battery_unit);
        }
        // The charging line is added after either branch, so a no-battery text can also gain it.
        if (battery.getCharging() == 1) {
            mBattStatus += "\n "+getString(R.string.system_battery_charging);
        }
        batteryStatus.setText(mBattStatus);
        
        Modem modem=gateway.getModem();
        // isModem 0 shows the not-used tile, 1 shows the signal icon and text, and any other value
        // leaves the signal tile unchanged.
        if(modem.getIsModem()==0)
        {
        	
        	signalButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_not_used);
        	signalStatus.setText(getString(R.string.system_gateway_btn_not_used));
        }
        if(modem.getIsModem()==1)
        {
        	signalButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, modem.getSignal().getSignalIconResId());
        	String MobileNetwork= modem.getDataNetworkBearer();
        	String system_signal_oper=modem.getNetworkOperator();
        	// Missing parts become empty: bearer "4G" with no operator gives "4G - ", and no
        	// bearer with operator "Op" gives "Op".
        	MobileNetwork= MobileNetwork==null?"":MobileNetwork+" - ";
        	system_signal_oper= system_signal_oper==null?"": system_signal_oper;
        	signalStatus.setText(MobileNetwork+system_signal_oper);
        }
        // A port state of -1 shows the not-used text and icon; any other state shows the port's
        // type text with the USB icon.
        if(gateway.getUsbPorts().get(0).getState()==-1)
        {
        	usb1status.setText(getString(R.string.system_gateway_btn_not_used));
        	usbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_not_used);
        }
        else
        {
        	usb1status.setText(gateway.getUsbPorts().get(0).getType());
        	usbButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_legrand_usb);
        }
        // The second tile reads the port at index 1 in the same way.
        if(gateway.getUsbPorts().get(1).getState()==-1)
        {
        	usb2Status.setText(getString(R.string.system_gateway_btn_not_used));
        	usb2Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_not_used);
        }
        else
        {
        	usb2Status.setText(gateway.getUsbPorts().get(1).getType());
        	usb2Button.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_legrand_usb);
        }
        // A count of 1 or more shows the new-firmware state. Every other value shows the
        // up-to-date text.
        if(gateway.getFirmwareNeedUpgradeCnt()>=1)
        {
        	firmwareStatus.setText(getString(R.string.firmware_new));
        	firmwareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.download);
        }
        else
        {
        	firmwareStatus.setText(getString(R.string.firmware_newest));
        	firmwareButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.picto_gateway_ok);
        }
        
    }
    
    
    @Override
    protected int getContentViewId() {
        return R.layout.system_gateway_detail;
    }
}
