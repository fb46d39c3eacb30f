/*
 * Builds the HTTP and RTSP URLs for one node from its stored IP, port and credentials.
 * NodeController requests the config and list URLs through its connection to check the node and
 * read its recordings.
 */
package com.aldara.NodeManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import com.aldara.Main.AmtkInfo;

/**
 * The control method for controlling node
 *
 */
public class NodeCommands {
	private static final String TAG = "AMTK-commands";
    private static final String HTTP_PROTOCAL = "http://";
	private static final String RTSP_PROTOCAL = "rtsp://";
	private static final String CONNECT_INFO_LIST_API = "action=list";
	private static final String CONNECT_GROUP_API = "group=Network";
	private static final String CONNECT_CONFIG_API = "config.cgi";
	private static final String EVENTS_LIST_API = "list.cgi?recordingid=";
	private static final String CONTINUS_LIST_API = "listcontinuous.cgi?recordingid=";
	private static final String EVENTS_DOWNLOAD_API = "play.cgi?recordingid=";
	private static final String CONTINUS_DOWNLOAD_API = "playcontinuous.cgi?recordingid=";
	private static final String RTSP_STREAM_API = "media/media.amp";

	private AmtkInfo node;
	public NodeCommands(AmtkInfo node) {
		this.node = node;
	}

	private String getHttpPath(){
		// A null account leaves out the user-info part, and a null password puts only the encoded
		// account before the @.
		if (node.getAccount() == null) {
			return HTTP_PROTOCAL + node.getIP() + ":" + node.getPort();
		}else if (node.getPassword() == null) {
			return HTTP_PROTOCAL + encodeUserInfo(node.getAccount()) + "@" + node.getIP() + ":" + node.getPort();
		}else {
			return HTTP_PROTOCAL + encodeUserInfo(node.getAccount()) + ":" + encodeUserInfo(node.getPassword()) + "@" + node.getIP() + ":" + "80";
		}
	}

	private static String encodeUserInfo(String value) {
		try {
			// URLEncoder form-encodes, which turns a space into +, so each + is replaced with %20
			// for use in a URL. A literal + was already encoded as %2B and is not affected. For
			// example, "a b" becomes "a%20b".
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support UTF-8, so this fallback to the raw value is not
			// expected to run.
			return value;
		}
	}

	private String getRtspPath(){
		if (node.getAccount() == null) {
			return RTSP_PROTOCAL + node.getIP() + ":" + node.getPort();
		}else if (node.getPassword() == null) {
			return RTSP_PROTOCAL + node.getAccount() + "@" + node.getIP() + ":" + node.getPort();
		}else {
			return RTSP_PROTOCAL + node.getAccount() + ":" + node.getPassword() + "@" + node.getIP() + ":" + node.getPort();
		}
	}

	public String getNodeInfoAPI(){
		return getHttpPath() + "/" + CONNECT_CONFIG_API;
	}
	
	public String getRtspStreamAPI(){
		return getRtspPath() + "/" + RTSP_STREAM_API;
	}
	
	public String getNodeEventsAPI(String recordingid){
		// A null id requests the date list, so the query ends in recordingid=date. Otherwise the
		// id is appended, so "abc" gives list.cgi?recordingid=abc.
		if (recordingid == null) {
			return getHttpPath() + "/" + EVENTS_LIST_API + "date";
		}else {
			return getHttpPath() + "/" + EVENTS_LIST_API + recordingid;
		}
	}

	public String getNodeContinusAPI(String recordingid){
		if (recordingid == null) {
			return getHttpPath() + "/" + CONTINUS_LIST_API + "date";
		}else {
			return getHttpPath() + "/" + CONTINUS_LIST_API + recordingid;
		}
	}

	public String getNodeEventDownloadAPI(String recordingid){
		return "http://" + node.getIP() + ":80/play.cgi?recordingid=" + recordingid;
	}
	
	public String getNodeContinuDownloadAPI(String recordingid){
		return "http://" + node.getIP() + ":80/playcontinuous.cgi?recordingid=" + recordingid;
	}

}
