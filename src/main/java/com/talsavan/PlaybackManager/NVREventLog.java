/*
 * Decodes one little-endian binary event record into time, duration, type and channel, and renders
 * these as text. The static NVRController.Event_N1_CGI flag, read when the constructor runs, picks
 * the byte layout; the getters only read the decoded fields.
 */
package com.talsavan.PlaybackManager;

import com.talsavan.NodeManager.NVRController;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class NVREventLog {

	public enum DvrEventType{	
		MOTION,
		ALARM,
		VIDEO_LOSS,
		POWER_UP,
		POWER_DOWN,
		START_REC,
		STOP_REC,
		DIGITAL_INPUT,
		TAMPERING,
		FACEDETECTION,
		PIRDETECTION,
		UNKNOWN
	};

	private DvrEventType mType;
	private byte typeCode;
	private Byte mUnknownTypeCode;
	private Integer mTime;
	private Integer mTimeLength;
	private Byte mChannel;
	/**
	 * Set to UTC in the constructor, so getTimeString ignores the default time zone.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	public NVREventLog(byte[] bytes){
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		ByteBuffer wrapper = ByteBuffer.wrap(bytes);
		wrapper.order(ByteOrder.LITTLE_ENDIAN);

		// With the flag set, the record holds time (4 bytes), duration (4), type (1) and channel
		// (1), so at least 10 bytes are needed. Otherwise type is at offset 4, channel at offset
		// 5, and duration is 0.
		mTime = wrapper.getInt(0);
		mTimeLength = (NVRController.Event_N1_CGI) ? wrapper.getInt(4) : 0;
		
		typeCode = (NVRController.Event_N1_CGI) ?  wrapper.get(8) : wrapper.get(4);
		mChannel = (NVRController.Event_N1_CGI) ?  wrapper.get(9) : wrapper.get(5);
		// Unlisted codes, such as 0x14, become UNKNOWN and keep the raw byte for getTypeString.
		switch(typeCode){
		case 0x00:
			mType = DvrEventType.MOTION;
			break;
		case 0x03:
			mType = DvrEventType.ALARM;
			break;
		case 0x06:
			mType = DvrEventType.VIDEO_LOSS;
			break;
		case 0x09:
			mType = DvrEventType.POWER_UP;
			break;
		case 0x10:
			mType = DvrEventType.POWER_DOWN;
			break;
		case 0x11:
			mType = DvrEventType.START_REC;
			break;
		case 0x12:
			mType = DvrEventType.STOP_REC;
			break;
		case 0x13:
			mType = DvrEventType.DIGITAL_INPUT;
			break;
		case 0x15:
			mType = DvrEventType.TAMPERING;
			break;
		case 0x16:
			mType = DvrEventType.FACEDETECTION;
			break;
		case 0x17:
			mType = DvrEventType.PIRDETECTION;
			break;								
		default:
			mType = DvrEventType.UNKNOWN;
			mUnknownTypeCode = typeCode;
			break;
		}
	}
	
	public Long getTime(){
		// Multiplies in long arithmetic, so large second counts cannot wrap as an int would.
		return new Long(mTime)*1000;
	}
	
	public Integer getTimeInSeconds(){
		return mTime;
	}
	
	public Integer getEventTimeLength(){
		return mTimeLength;
	}
	
	public Date getTimeInDate(){
		return new Date((long)mTime*1000);
	}
	
	public String getTimeString(){
		return sdf.format(getTime());
	}	
	
	/**
	 * Channel 0 yields null. The byte is signed, so stored values above 127 print as negative.
	 */
	public String getChannelString(){
		if(mChannel==0){
			return null;
		}else{
			return "CH "+mChannel.toString();
		}
	}
	
	public int getChannel(){
		return mChannel;
	}
	
	public DvrEventType getType(){
		return mType;
	}
	
	public String getTypeString(){
		String str;
		switch(mType){
		case MOTION:
			str = "Motion";
			break;
		case ALARM:
			str = "Alarm";
			break;
		case VIDEO_LOSS:
			str = "Video Loss";
			break;
		case POWER_UP:
			str = "Power On";
			break;
		case POWER_DOWN:
			str = "Power Off";
			break;
		case START_REC:
			str = "Start Rec";
			break;
		case STOP_REC:
			str = "Stop Rec";
			break;
		case DIGITAL_INPUT:
			str = "Digital Input";
			break;	
		case TAMPERING:
			str = "Tampering";
			break;
		case FACEDETECTION:
			str = "Face Detection";
			break;
		case PIRDETECTION:
			str = "PIR Detection";
			break;					
		default:
			// Prints the raw signed byte in decimal, so code 0x14 gives "UNKNOWN 20".
			str = "UNKNOWN "+mUnknownTypeCode.toString();
			break;
		}
		
		return str;
	}
}
