/*
 * Keeps one XMPP session open for the signed-in account and turns incoming chat messages into data
 * refreshes. run connects using the "host:port" server setting and logs in with a password derived
 * from the stored account password. It then attaches a chat listener, and only after that stores
 * the connection in the application object, which makes later runs return at once. Each message is
 * routed by its subject: a kick notice is checked against the device's saved UDID, and refresh
 * subjects parse a JSON body naming a gateway and an item. Refreshes start requests through the
 * application's spice manager or merge state into a cached device, and results are announced with
 * a "com.brinonix.homesys.NEW_XMPP" broadcast whose "type" extra names what changed.
 */
package com.brinonix.homesys.rest;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Device;
import com.brinonix.homesys.datav2.devices.DeviceState;
import com.brinonix.homesys.datav2.gateway.Gateway;
import com.brinonix.homesys.datav2.gateway.Gateways;
import com.brinonix.homesys.datav2.response.GenericResponse;
import com.brinonix.homesys.datav2.xmpp.XmppBodyResponse;
import com.brinonix.homesys.service.HomesysSpiceManager;
import com.brinonix.homesys.settings.HomeSysSettings;
import com.brinonix.homesys.utils.Utils;
import com.octo.android.robospice.persistence.exception.CacheLoadingException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManager;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.sasl.SASLDigestMD5Mechanism;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * connect and login in run block until the server answers, so run holds whatever thread executes
 * it until the session is set up or fails.
 */
public class ConnectXmpp implements Runnable {

	private static final String TAG = ConnectXmpp.class.getSimpleName();
	/**
	 * Subject strings are matched with equals against each incoming message's subject; for refresh
	 * subjects the JSON body then supplies the gateway and item ids.
	 */
	private static final String XMPP_SUBJECT_REFRESH_GATEWAY = "refresh_gateway";
	private static final String XMPP_SUBJECT_REFRESH_DEVICE = "refresh_device";
	private static final String XMPP_SUBJECT_REFRESH_DEVICES = "refresh_devices";
	private static final String XMPP_SUBJECT_REFRESH_LOG = "refresh_log";
	private static final String XMPP_SUBJECT_REFRESH_LOGS = "refresh_logs";
	private static final String XMPP_SUBJECT_REFRESH_SCENE = "refresh_scene";
	private static final String XMPP_SUBJECT_REFRESH_SCENES = "refresh_scenes";
	private static final String XMPP_SUBJECT_REFRESH_ALERT = "refresh_alert";
	private static final String XMPP_SUBJECT_REFRESH_ALERTS = "refresh_alerts";
	private static final String XMPP_SUBJECT_REFRESH_VIDEO = "refresh_video";
	private static final String XMPP_SUBJECT_REFRESH_VIDEOS = "refresh_videos";
	private static final String XMPP_SUBJECT_REFRESH_GATEWAYS = "refresh_gateways";
	/**
	 * A message with this subject is handled only when addressed to the stored XMPP login, and its
	 * body is read as org.json rather than through the Jackson parser used for refreshes.
	 */
	private static final String XMPP_KICK_USER = "kick_subuser";
	private Context appCtxt;
	/**
	 * Written from every parsed refresh message, so it holds the gateway of the most recent one;
	 * the subject branches read it right after the write.
	 */
	private Integer gatewayId;
	/**
	 * When true, login sends the stored account password unchanged instead of the hashed form.
	 */
	private Boolean UDID_Flag = false;


	public ConnectXmpp(Context appCtxt) {
		this.appCtxt = appCtxt;
	}
	
	/**
	 * Passing true selects plain-password login in run.
	 */
	public ConnectXmpp(Context appCtxt,Boolean udid) {
		this.appCtxt = appCtxt;
		this.UDID_Flag = udid;
	}

	/**
	 * Shared by all callers and created on first use; hash is synchronized on the class because a
	 * MessageDigest keeps state between update and digest.
	 */
	static MessageDigest digest = null;
	/**
	 * Returns the SHA-1 of the UTF-8 bytes of p as 40 lowercase hex characters; digest() resets
	 * the shared instance, so each call starts from a clean state.
	 */
	public synchronized final static String hash(final String p) {
		if (digest == null) {
			try {
				digest = MessageDigest.getInstance("SHA-1");
			} catch (NoSuchAlgorithmException e) {
				Utils.debugger.logError(TAG, "Failed to load the SHA-1 MessageDigest. " +
						"Jive will be unable to function normally.");
				Utils.debugger.logError(TAG, e.getMessage(), e);
			}
		}
		// Now, compute hash.
		try {
			digest.update(p.getBytes("UTF-8"));
		} catch (final UnsupportedEncodingException e) {
			Utils.debugger.logError(TAG, e.getMessage(), e);
		}
		return encodeHex(digest.digest());
	}

	/**
	 * True only when the top activity of the first task returned by
	 * ActivityManager.getRunningTasks(1) belongs to this app's package; a null or empty task list
	 * counts as background.
	 */
	private boolean isRunningForeground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if (taskInfo == null || taskInfo.isEmpty())
			return false;
		ComponentName componentInfo = taskInfo.get(0).topActivity;
		String currentPackageName = componentInfo.getPackageName();
		if (TextUtils.isEmpty(currentPackageName)
				|| !currentPackageName.equals(context.getPackageName())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Writes each byte as two lowercase hex digits, padding values below 0x10 with a leading zero;
	 * for example bytes 0x0A and 0xFF (-1 as a signed byte) give "0aff". Masking with 0xff keeps
	 * negative bytes from printing as negative numbers.
	 */
	public static String encodeHex(final byte[] bytes) {
		final StringBuilder buf = new StringBuilder(bytes.length * 2);
		for (final byte aByte : bytes) {
			if ((aByte & 0xff) < 0x10) {
				buf.append("0");
			}
			buf.append(Integer.toString(aByte & 0xff, 16));
		}
		return buf.toString();
	}

	@Override
	public void run() {
		// Declared outside the try so the catch blocks can disconnect it.
		XMPPConnection exchangeConnection = null;

		// A stored connection means a session already exists. It is stored only after a full
		// login, so a failed attempt leaves this null and a later run tries again.
		if(HomeSysApplication.getInstance().getXmppConnection()!=null){
			return;
		}

		// Smack's Android setup has to be done before the configuration and connection are built.
		SmackAndroid.init(appCtxt);

		// host and port from the settings
		SmackConfiguration.DEBUG_ENABLED = true;
		String xmppServer = HomeSysSettings.getXmppServer(appCtxt);
		// The setting must look like "host:port": index 0 is the host and index 1 the port, parsed
		// by Integer.valueOf. A value with no colon or a non-numeric port throws here, before any
		// connect.
		String[] xmpp_strs = xmppServer.split(":");

		//config
		ConnectionConfiguration config = new ConnectionConfiguration(xmpp_strs[0],
				Integer.valueOf(xmpp_strs[1]));
		// Lets Smack reconnect after a dropped session; the security mode set next turns TLS off
		// for this connection.
		config.setReconnectionAllowed(true);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);

		// DIGEST-MD5 is registered and marked as supported before the connection is created and
		// logs in, so Smack can offer it during SASL.
		SASLAuthentication.registerSASLMechanism("DIGEST-MD5",SASLDigestMD5Mechanism.class);
		SASLAuthentication.supportSASLMechanism("DIGEST-MD5");
		exchangeConnection = new XMPPTCPConnection(config);

		// Waits up to 60000 ms, one minute, for replies to packets sent on this connection,
		// including the login exchange.
		exchangeConnection.setPacketReplyTimeout(60000);



		
		String xmppLogin    = HomeSysSettings.getXmppLogin(appCtxt);
		// The account password, not a separate XMPP secret, is the base of the XMPP credential.
		String xmppPassword = HomeSysSettings.getAccountPwd(appCtxt);
		System.out.println("smack : " + xmpp_strs[0] + ":" + xmpp_strs[1] + "/" + xmppLogin);
		try {
			exchangeConnection.connect();
			// The XMPP username is the part of the login before the first '@'; a login with no '@'
			// makes indexOf return -1 and substring throw.
			String username = xmppLogin.substring(0,xmppLogin.indexOf('@'));
			// Credential derivation: append a fixed suffix to the account password, hash with
			// SHA-1, and keep hex characters 7 through 22. This turns the 40-character hash into a
			// 16-character password.
			String password = new StringBuilder(xmppPassword).append("SALT_PLACEHOLDER").toString();
			password = hash(password);
			password = password.substring(7,23);
			// With the flag set, the derived value is discarded and the stored password is sent as
			// is.
			if(UDID_Flag)
				password = xmppPassword;

			System.out.println("connect : " + xmpp_strs[0] + ":" + xmpp_strs[1] + "/" + xmppLogin);
			exchangeConnection.login(username,  password);

			// The listener covers chats opened by either side, and each new chat gets its own
			// message listener.
			ChatManager cManager = ChatManager.getInstanceFor(exchangeConnection);
			cManager.addChatListener(
					new ChatManagerListener() {
						public void chatCreated(Chat chat, boolean createdLocally)
						{
							// Create and attach listener to chat
							chat.addMessageListener(new MessageListener() {
								// Runs for every message in any chat; the subject alone decides
								// which branch handles it.
								public void processMessage(Chat chat, Message message) {
									String msgSubject = message.getSubject();
									Utils.debugger.logDebug(TAG, "Message subject :  --" + msgSubject + "--" );
									//if kick subuser;
									System.out.println("Kick subject ++++++++++++++: "+ msgSubject);
									// Messages without a subject are ignored, since routing
									// depends on the subject.
									if (msgSubject == null)
										return;
									String userid = message.getTo();
									// A kick is acted on only when the message's to address equals
									// the stored login exactly.
									if(msgSubject.equals(XMPP_KICK_USER) && userid.equals(HomeSysSettings.getXmppLogin(appCtxt))){
										//get message body
										SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(appCtxt);
										// The UDID saved in default shared preferences is compared
										// with the one carried in the message body.
										String udid = sp.getString("UDID","");

										Collection<Message.Body> collection = message.getBodies();
										// Only the first body is read. Its text must be a JSON
										// object with a "udid" field; otherwise a JSONException is
										// thrown and only printed.
										String content = collection.iterator().next().getMessage();
										try {
											JSONObject jObject  = new JSONObject(content);
											String msgUdid = jObject.getString("udid");
											// Only the device whose saved UDID matches reacts. It
											// does so through a local broadcast whose action is
											// the kick subject string, so only receivers
											// registered with LocalBroadcastManager in this
											// process get it.
											if(udid.equals(msgUdid)){
												Intent intent = new Intent(XMPP_KICK_USER);
												intent.putExtra("message", "This is my message!");
												LocalBroadcastManager.getInstance(appCtxt).sendBroadcast(intent);
												System.out.println("get Kick : Kick +++++++++++++++++++++");
											}
										} catch (JSONException e) {
											System.out.println(e.getMessage());
										}
									}else if(msgSubject.equals(XMPP_SUBJECT_REFRESH_GATEWAYS)) {

										// Below Android O the refresh always runs; from O on it
										// runs only while this app is in the foreground, and
										// otherwise the message is dropped. The same check guards
										// every refresh below.
										if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
											performGatewaysRequest();
										else
										{
											if(isRunningForeground(appCtxt))
												performGatewaysRequest();
										}
									}else {
										// Every other subject carries a JSON body that Jackson
										// maps into XmppBodyResponse.
										String bodyText = message.getBody();
										Utils.debugger.logDebug("ConnectXmpp", "Message received from " + message.getFrom() + " to :"
												+ message.getTo() + "" + "\n\t" + "subject: " + msgSubject + "\n\tbody: " + bodyText);
										Utils.debugger.logDebug(TAG,"isLoggedIn="+HomeSysSettings.isLoggedIn(appCtxt));
										// try to parse the message...
										ObjectMapper mapper = new ObjectMapper();
										try {
											// A body that is not valid JSON or does not map onto
											// XmppBodyResponse ends in the catch blocks below and
											// is only logged.
											XmppBodyResponse xmppResponse = mapper.readValue(bodyText, XmppBodyResponse.class);
											gatewayId = xmppResponse.getGatewayId();
											Utils.debugger.logDebug(TAG, "GatewayId :  --" + String.valueOf(gatewayId) + "--" );
											System.out.println(TAG + "  GatewayId :  --" + String.valueOf(gatewayId) + "--" );
											// Every refresh needs a gateway id; without one the
											// message is dropped before its subject is examined.
											if (gatewayId == null)
												return;

											// Whole-gateway refresh. Like most branches, it runs
											// only for gateways in the account's stored list,
											// which keeps ids as strings, hence toString.
											if (msgSubject.equals(XMPP_SUBJECT_REFRESH_GATEWAY)) {
												Utils.debugger.logDebug(TAG, "Perform gatewayRequest on gateway :  --" + String.valueOf(gatewayId) + "--" );
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													// The flag passed on is true only when the stored
													// current gateway equals this message's gateway. For
													// example, current 7 and message 7 gives true, so
													// success is broadcast; with message 9 the request
													// still runs but nothing is announced.
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performGatewayRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performGatewayRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}
												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_DEVICES)) {
												Utils.debugger.logDebug(TAG, "refresh devices");
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performDevicesRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performDevicesRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_DEVICE)) {
												// A device refresh also needs a device id; a message
												// without one is dropped.
												Integer deviceId = xmppResponse.getDeviceId();
												Utils.debugger.logDebug(TAG, "deviceId :  --" + deviceId + "--" );
												if (deviceId == null)
													return;
												// only for the current gateway, if it is in the
												// "gateways" list
												if (HomeSysSettings.getGatewayId(appCtxt) == gatewayId.intValue()) {
													Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
													if (gwsList.contains(gatewayId.toString())) {
														// check for deviceState first
														DeviceState deviceState = xmppResponse.getDeviceState();
														// A body with state carries only the changed part,
														// which is merged into the cached device; without
														// state the whole device is fetched again.
														if (deviceState == null) {// if deviceState is null, the whole device is in changing state, we must get device request
															Set<String> gwList = HomeSysSettings.getAccountGateways(appCtxt);
															if (gwList.contains(gatewayId.toString())) {
																if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
																	performDeviceRequest(gatewayId,deviceId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
																else
																{
																	if(isRunningForeground(appCtxt))
																		performDeviceRequest(gatewayId,deviceId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
																}
															}
														} else {
															if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
																updateDeviceState(gatewayId, deviceId, deviceState);
															else
															{
																if(isRunningForeground(appCtxt))
																	updateDeviceState(gatewayId, deviceId, deviceState);
															}

														}
													}
												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_LOGS)) {
												Utils.debugger.logDebug(TAG, "refresh logs");
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performLogsRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performLogsRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_LOG)) {
												// A log refresh needs a log id; the request runs for
												// any gateway in the account list.
												Integer logId = xmppResponse.getLogId();
												Utils.debugger.logDebug(TAG, "logId :  --" + logId + "--" );
												if (logId == null)
													return;

												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performLogRequest(gatewayId, logId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performLogRequest(gatewayId, logId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_SCENES)) {
												Utils.debugger.logDebug(TAG, "refresh scenes");
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performScenesRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else {
														Boolean isFore = isRunningForeground(appCtxt);
														if(isFore)
															performScenesRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_SCENE)) {
												// A scene message without a scene id is dropped.
												Integer sceneId = xmppResponse.getSceneId();
												Utils.debugger.logDebug(TAG, "logId :  --" + sceneId + "--" );
												if (sceneId == null)
													return;

												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performSceneRequest(gatewayId, sceneId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performSceneRequest(gatewayId, sceneId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_ALERTS)) {
												Utils.debugger.logDebug(TAG, "refresh alerts");
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performAlertsRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else {
														Boolean isFore = isRunningForeground(appCtxt);
														if(isFore)
															performAlertsRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_ALERT)) {
												// Alert ids are strings, unlike device, log and
												// scene ids; a missing alert id drops the message.
												String alertId = xmppResponse.getAlertId();
												if (alertId == null)
													return;
												Utils.debugger.logDebug(TAG, "alertId :  --" + alertId + "--" );

												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performAlertRequest(gatewayId, alertId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performAlertRequest(gatewayId, alertId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}
												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_VIDEOS)) {
												Utils.debugger.logDebug(TAG, "refresh videos");
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performVideosRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performVideosRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}
												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_VIDEO)) {
												// Video ids are strings as well; a missing one drops
												// the message.
												String videoId = xmppResponse.getVideoId();
												Utils.debugger.logDebug(TAG, "videoId :  --" + videoId + "--" );
												if (videoId == null)
													return;

												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performVideoRequest(gatewayId, videoId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performVideoRequest(gatewayId, videoId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}

												}
											} else if (msgSubject.equals(XMPP_SUBJECT_REFRESH_DEVICES)) {
												Utils.debugger.logDebug(TAG, "refresh devices");
												Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
												if (gwsList.contains(gatewayId.toString())) {
													if(android.os.Build.VERSION.SDK_INT <android.os.Build.VERSION_CODES.O)
														performDevicesRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													else
													{
														if(isRunningForeground(appCtxt))
															performDevicesRequest(gatewayId, HomeSysSettings.getGatewayId(appCtxt) != gatewayId.intValue() ? false : true);
													}
												}
											}
										} catch (JsonParseException e) {
											// Parse and mapping failures are logged and the
											// message is dropped, while the connection and its
											// listeners stay in place.
											Utils.debugger.logError(TAG, e.getMessage(), e);
										} catch (JsonMappingException e) {
											Utils.debugger.logError(TAG, e.getMessage(), e);
										} catch (IOException e) {
											Utils.debugger.logError(TAG, e.getMessage(), e);
										}
									}
								}
							});
						}
					});

			// Publishing the connection last means the early-return check in run sees it only
			// after login succeeded and the listener is attached.
			HomeSysApplication.getInstance().setXmppConnection(exchangeConnection);


		} catch (SmackException.ConnectionException e) {
			// A failed connect is only logged, while other Smack, I/O and XMPP failures also close
			// a connection left open. This catch must stay before the SmackException one because
			// ConnectionException is a subclass of it.
			Utils.debugger.logError(TAG, e.getMessage(), e);
		} catch (SmackException e) {
			Utils.debugger.logError(TAG, e.getMessage(), e);
			disconnectQuietly(exchangeConnection);
		} catch (IOException e) {
			Utils.debugger.logError(TAG, e.getMessage(), e);
			disconnectQuietly(exchangeConnection);
		} catch (XMPPException e) {
			Utils.debugger.logError(TAG, e.getMessage(), e);
			disconnectQuietly(exchangeConnection);
		}
	}

	/**
	 * Disconnects only when a connection exists and is connected. Any exception from disconnect is
	 * logged rather than thrown, so error handling in run cannot fail a second time.
	 */
	private static void disconnectQuietly(XMPPConnection connection) {
		try {
			if (connection != null && connection.isConnected())
				connection.disconnect();
		} catch (Exception e) {
			Utils.debugger.logError(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Merges a partial state into the cached Device stored under "device-<gatewayId>-<deviceId>",
	 * for example "device-12-5" for gateway 12 and device 5, and writes it back under the same
	 * key. The read blocks on the cache future; a device missing from the cache stops the update,
	 * and cache, interrupt or execution failures are logged at debug level.
	 */
	private void updateDeviceState(Integer gatewayId, Integer deviceId, DeviceState deviceState) {
		HomesysSpiceManager homesysSpiceManager = HomeSysApplication.spiceManager;
		Future<Device> deviceFuture = null;
		try {
			deviceFuture =
					homesysSpiceManager.getDataFromCache(Device.class,"device-"+String.valueOf(gatewayId)+"-"+String.valueOf(deviceId));
			Device device = deviceFuture.get();
			if (device == null)
				return;
			DeviceState originDeviceState = device.getDeviceState();

			// merge changes the state object held by device, so writing device back stores the
			// merged state.
			originDeviceState.merge(deviceState);
			HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
			spiceManager.putInCache(Device.class, "device-"+String.valueOf(gatewayId)+"-"+String.valueOf(deviceId), device, new RequestListener<Device>() {

				@Override
				public void onRequestFailure(SpiceException SpiceException) {
					Utils.debugger.logError(TAG, "Failed to put data in cache : "+SpiceException.getMessage());
				}

				@Override
				public void onRequestSuccess(Device deviceArg) {
					// Checked again when the write completes, since the account list or current
					// gateway may have changed; only then is the "device" broadcast sent.
					Set<String> gwsList = HomeSysSettings.getAccountGateways(appCtxt);
					if (gwsList.contains(gatewayId.toString()) && HomeSysSettings.getGatewayId(appCtxt) == gatewayId.intValue()) {
						// notify the activity
						Intent intent = new Intent("com.brinonix.homesys.NEW_XMPP");
						intent.putExtra("type", "device");
						appCtxt.sendBroadcast(intent);
					}
				}
			});
		} catch (CacheLoadingException e) {
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
		} catch (InterruptedException e) {
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
		} catch (ExecutionException e) {
			Utils.debugger.logDebug(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Reloads the account's gateways and replaces the stored set of gateway ids with the ids
	 * returned, so later refresh messages are checked against the new set.
	 */
	private void performGatewaysRequest() {
		Utils.debugger.logDebug(TAG, "performGatewaysRequest");
		GatewaysGETRequest gatewaysGETRequest = new GatewaysGETRequest();
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(gatewaysGETRequest, gatewaysGETRequest.createCacheKey(), -1L, new RequestListener<Gateways>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
			}

			@Override
			public void onRequestSuccess(Gateways gateways) {
				// Ids are stored as strings to match the gatewayId.toString() lookups in the
				// message handler. An empty result stores an empty set, after which every
				// gateway-specific refresh is ignored.
				HashSet<String> gwList = new HashSet<String>();
				for (Gateway gw : gateways.getGateways()) {
					gwList.add(gw.getId().toString());
				}
				HomeSysSettings.setAccountGateways(appCtxt, gwList);

				// Sent after the stored set is updated, so receivers that read the settings see
				// the new list.
				Intent intent = new Intent("com.brinonix.homesys.NEW_XMPP");
				intent.putExtra("type", "gateways");
				appCtxt.sendBroadcast(intent);
			}

		});
	}

	/**
	 * Fetches a gateway's devices. A listener, and with it the "devices" broadcast, is attached
	 * only for the current gateway; other gateways get the request with a null listener.
	 */
	private void performDevicesRequest(int gatewayId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performDevicesRequest");
		DevicesGETRequest devicesRequest = new DevicesGETRequest(gatewayId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("devices");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(devicesRequest, devicesRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Same pattern as performDevicesRequest for the gateway's logs, announced with type "logs".
	 */
	private void performLogsRequest(int gatewayId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performLogsRequest");
		LogsGETRequest logsRequest = new LogsGETRequest(gatewayId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("logs");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(logsRequest, logsRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Requests only standalone scenes, announced with type "scenes" for the current gateway.
	 */
	private void performScenesRequest(int gatewayId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performScenesRequest");
		ScenesGETRequest scenesRequest = new ScenesGETRequest(gatewayId, ScenesGETRequest.TYPE.STANDALONE);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("scenes");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(scenesRequest, scenesRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Same pattern for alerts, announced with type "alerts" for the current gateway.
	 */
	private void performAlertsRequest(int gatewayId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performAlertsRequest");
		AlertsGETRequest alertsRequest = new AlertsGETRequest(gatewayId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("alerts");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(alertsRequest, alertsRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Same pattern for videos, announced with type "videos" for the current gateway.
	 */
	private void performVideosRequest(int gatewayId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performVideosRequest");
		VideosGETRequest videosRequest = new VideosGETRequest(gatewayId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("videos");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(videosRequest, videosRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * For the current gateway, success sends type "gateway" and failure is logged. Otherwise the
	 * request runs with no listener, so its outcome is not reported.
	 */
	private void performGatewayRequest(int gatewayId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performGatewayRequest");
		GatewayGETRequest gatewaysRequest = new GatewayGETRequest(gatewayId);
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		if (!isCurrentGateway)
			spiceManager.execute(gatewaysRequest, gatewaysRequest.createCacheKey(), -1L, null);
		else {
			spiceManager.execute(gatewaysRequest, gatewaysRequest.createCacheKey(), -1L, new RequestListener<Gateway>() {

				@Override
				public void onRequestFailure(SpiceException spiceException) {
					Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
				}

				@Override
				public void onRequestSuccess(Gateway gateway) {
					//is a "Current Gateway" request
					// notify the activity
					Intent intent = new Intent("com.brinonix.homesys.NEW_XMPP");
					intent.putExtra("type", "gateway");
					appCtxt.sendBroadcast(intent);
				}
			});
		}
	}

	/**
	 * Reloads one device when the message carried no state; success is announced as type "device".
	 */
	private void performDeviceRequest(int gatewayId, int deviceId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performDeviceRequest");
		DeviceGETRequest deviceRequest = new DeviceGETRequest(gatewayId, deviceId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("device");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(deviceRequest, deviceRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Reloads one log entry; success is announced as type "log" for the current gateway.
	 */
	private void performLogRequest(int gatewayId, int logId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performLogRequest");
		LogGETRequest logRequest = new LogGETRequest(gatewayId, logId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("log");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(logRequest, logRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Reloads one scene; success is announced as type "scene" for the current gateway.
	 */
	private void performSceneRequest(int gatewayId, int sceneId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performSceneRequest");
		SceneGETRequest sceneRequest = new SceneGETRequest(gatewayId, sceneId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("scene");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(sceneRequest, sceneRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Reloads one alert by its string id; success is announced as type "alert" for the current
	 * gateway.
	 */
	private void performAlertRequest(int gatewayId, String alertId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performAlertRequest");
		AlertGETRequest alertRequest = new AlertGETRequest(gatewayId, alertId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("alert");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(alertRequest, alertRequest.createCacheKey(), -1L, listener);
	}

	/**
	 * Reloads one video by its string id; success is announced as type "video" for the current
	 * gateway.
	 */
	private void performVideoRequest(int gatewayId, String videoId, boolean isCurrentGateway) {
		Utils.debugger.logDebug(TAG, "performVideoRequest");
		VideoGETRequest videoRequest = new VideoGETRequest(gatewayId, videoId);
		XMPPListener listener = null;
		if (isCurrentGateway)
			listener = new XMPPListener<>("video");
		HomesysSpiceManager spiceManager = HomeSysApplication.spiceManager;
		spiceManager.execute(videoRequest, videoRequest.createCacheKey(), -1L, listener);
	}


	/**
	 * Shared by the perform methods: it logs failures and, on success, sends the NEW_XMPP
	 * broadcast with the given type string, ignoring the result value. As an inner class it uses
	 * the outer appCtxt.
	 */
	private class XMPPListener<T> implements RequestListener<T> {
		private String itemString;

		public XMPPListener(String itemString) {
			super();
			this.itemString = itemString;
		}

		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
		}

		@Override
		public void onRequestSuccess(T arg0) {
			// notify the activity
			Intent intent = new Intent("com.brinonix.homesys.NEW_XMPP");
			intent.putExtra("type", itemString);
			appCtxt.sendBroadcast(intent);
		}
	}

	/**
	 * Reports a push-id removal by errorId: 0 logs success, any other value logs the server's
	 * description, and a null response or null errorId is logged as a failure.
	 */
	public class PushDeleteRequestListener implements RequestListener<GenericResponse> {
		@Override
		public void onRequestFailure(SpiceException spiceException) {
			Utils.debugger.logError(TAG, spiceException.getMessage(), spiceException);
		}

		@Override
		public void onRequestSuccess(GenericResponse response) {
			Integer code = response != null ? response.getErrorId() : null;
			if(response!=null && code!=null){
				if(code.intValue()!=0){
					Utils.debugger.logDebug(TAG,"remove push id failed, cause : "+response.getErrorDesc() );
				}else {
					Utils.debugger.logDebug(TAG,"remove push id success" );
				}
			}else {
				Utils.debugger.logDebug(TAG,"remove push id failed" );
			}
		}
	}
}
