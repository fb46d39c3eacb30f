/*
 * Handles one node's network side: NodeConnection makes the HTTP requests, NodeCommands supplies
 * the URLs, and NodeState records the result of connect. ConnectModule calls connect once and then
 * reads getState().isOnline(), and the playback methods reuse the same connection later. Playback
 * lists are read by stepping through the node's XML reply with a pull parser.
 */
package com.aldara.NodeManager;

import com.aldara.Main.AmtkInfo;
import com.talsavan.NodeManager.NodeConnection;
import com.pelneRa.common.StatusEnum;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NodeController {
	private String TAG = "AMTK-NodeController";
	/**
	 * Field initializers run in the order they are written, so this 10000 value is set before
	 * m_Connection is built with it.
	 */
	private int m_iSocketTimeOut = 10 * 1000; // 1000 mean 1 second
	private NodeConnection m_Connection = new NodeConnection(m_iSocketTimeOut);
	protected NodeCommands m_node_APIs;
	protected NodeState m_State;
	
	public NodeController(AmtkInfo node) {
		m_node_APIs = new NodeCommands(node);
		m_State = new NodeState();
	}
	
	/**
	 * Getter for node state.
	 * @return the state of this node
     */
	public NodeState getState(){
		return m_State;
	}

	/**
	 * Getter for node commands.
	 * @return the commands of this node
     */
	public NodeCommands getCommands(){
		return m_node_APIs;
	}
	
	/**
	 * Try to connect to node via GET the node_info
	 * @return the node info text, or the exception message when connecting fails
     */
	public String connect(){
		String node_Info;
		// Loading is set before the request. If the request throws, the state stays loading, so
		// isOnline is false and ConnectModule reports a failed connect.
		m_State.setLoading();

		try {
            node_Info = m_Connection.getTextFromURL(m_node_APIs.getNodeInfoAPI());
			m_State.setOnline();
		} catch (Exception e) {
			e.printStackTrace();
			// On failure the exception message takes the place of the reply, and ConnectModule
			// compares it against known failure strings. It may be null.
			node_Info = e.getMessage();
		}

		return node_Info;
	}
	
	public ArrayList<String> getPlaybackList(String date, StatusEnum.PlaybackType type){
		ArrayList<String> PlaybackQuery = new ArrayList<String>();
		String uri = null;
		InputStream inputStream = null;
		
        try {
        	XmlPullParserFactory pullParserFactory;
			pullParserFactory = XmlPullParserFactory.newInstance();
        	XmlPullParser parser = pullParserFactory.newPullParser();
        	if (type == StatusEnum.PlaybackType.MOTION) {
        		// date is passed as the recording id, so a null date asks for the date list.
        		inputStream = m_Connection.getInputStreamFromUrl(m_node_APIs.getNodeEventsAPI(date));
 				parser.setInput(new InputStreamReader(inputStream));
			}else if (type == StatusEnum.PlaybackType.CONTINUS) {
	        	inputStream = m_Connection.getInputStreamFromUrl(m_node_APIs.getNodeContinusAPI(date));
				parser.setInput(new InputStreamReader(inputStream));
			}

        	
			int currentEventType = parser.getEventType();
			String recordingid = null; 

			while (currentEventType != XmlPullParser.END_DOCUMENT) {	
				switch( currentEventType) {
				case XmlPullParser.START_TAG:
					// Holds the name of the latest start tag, which the TEXT case uses to tell
					// whether the text sits inside a date element.
					recordingid = parser.getName();
					if(recordingid.equals("recording")) {
						uri = parser.getAttributeValue(null, "recordingtype");
						// A recording tag with recordingtype A and recordingid 7 adds "A-7".
						uri += "-" + parser.getAttributeValue(null, "recordingid");
						PlaybackQuery.add(uri);
					}
					break;
				case XmlPullParser.TEXT:
					// Whitespace-only text between tags is skipped, so only a date's own text is
					// added.
					if (recordingid.equals("date") && !parser.isWhitespace()) 
						PlaybackQuery.add(parser.getText());
					break;
				}
				// move to next position
				currentEventType = parser.next();
			}
			return PlaybackQuery;
		} catch (Exception e) {
			// Any network or parse failure ends up here, and the method then returns null instead
			// of a partial list. The finally block closes the stream in both cases.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	public InputStream getPlaybackFileInputStream(String url){
		try {
			return m_Connection.getInputStreamFromUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
}
