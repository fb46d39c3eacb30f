/*
 * Maps one recorded video entry to and from JSON and makes it an Item of the Videos list. Jackson
 * binds the scalar keys to typed fields and builds the nested snapshotURI, downloadURI,
 * streamingURI and p2pinfo objects. Unknown keys are stored in additionalProperties. The item
 * framework gets its id from the string video_id through getId. Length and record time each exist
 * as an Integer and as a separate display string, and nothing here keeps a pair in step.
 */
package com.brinonix.homesys.datav2.videos;

import com.brinonix.homesys.datav2.Item;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Write order of keys. NON_NULL omits any field left null, including any nested object that the
 * source JSON did not have.
 */
@JsonPropertyOrder({
        "videoTitle",
        "video_id",
        "videoType",
        "videoLength",
        "ipCamName",
        "videoRecordTimeString",
        "videoRecordTime",
        "isNew",
        "device_id",
        "snapshotURI",
        "videoLengthString",
        "downloadURI",
        "p2pinfo",
        "streamingURI"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class Video extends Item<Videos> {

    @JsonProperty("videoTitle")
    private String videoTitle;
    // A String, not a number; getId returns this value, so its declared return type is String.
    @JsonProperty("video_id")
    private String videoId;
    @JsonProperty("videoType")
    private Integer videoType;
    // videoLength and videoLengthString are set separately, so updating one does not change the
    // other.
    @JsonProperty("videoLength")
    private Integer videoLength;
    @JsonProperty("ipCamName")
    private String ipCamName;
    @JsonProperty("videoRecordTimeString")
    private String videoRecordTimeString;
    // The same holds for videoRecordTime and videoRecordTimeString: each is stored only as given.
    @JsonProperty("videoRecordTime")
    private Integer videoRecordTime;
    // Boxed Boolean with three states: true, false, or null when the key is absent. A null value
    // is left out of the output.
    @JsonProperty("isNew")
    private Boolean isNew;
    @JsonProperty("device_id")
    private Integer deviceId;
    @JsonProperty("snapshotURI")
    private SnapshotURI snapshotURI;
    @JsonProperty("videoLengthString")
    private String videoLengthString;
    @JsonProperty("downloadURI")
    private DownloadURI downloadURI;
    @JsonProperty("streamingURI")
    private StreamingURI streamingURI;
    // Bound to the p2pinfo key. There is no setter, so on read Jackson fills this field through
    // its annotation, and on write getP2pinfomation returns it.
    @JsonProperty("p2pinfo")
    private P2PInfomation getP2Pinfomation;
    // Catch-all for keys matching no annotated property. The map is hidden, but its entries are
    // written as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The videoTitle
     */
    @JsonProperty("videoTitle")
    public String getVideoTitle() {
        return videoTitle;
    }

    /**
     * @param videoTitle The videoTitle
     */
    @JsonProperty("videoTitle")
    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    /**
     * @return The videoId
     */
    @JsonProperty("video_id")
    public String getVideoId() {
        return videoId;
    }

    /**
     * @param videoId The videoId
     */
    @JsonProperty("video_id")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * @return The videoType
     */
    @JsonProperty("videoType")
    public Integer getVideoType() {
        return videoType;
    }

    /**
     * @param videoType The videoType
     */
    @JsonProperty("videoType")
    public void setVideoType(Integer videoType) {
        this.videoType = videoType;
    }

    /**
     * @return The videoLength
     */
    @JsonProperty("videoLength")
    public Integer getVideoLength() {
        return videoLength;
    }

    /**
     * @param videoLength The videoLength
     */
    @JsonProperty("videoLength")
    public void setVideoLength(Integer videoLength) {
        this.videoLength = videoLength;
    }

    /**
     * @return The ipCamName
     */
    @JsonProperty("ipCamName")
    public String getIpCamName() {
        return ipCamName;
    }

    /**
     * @param ipCamName The ipCamName
     */
    @JsonProperty("ipCamName")
    public void setIpCamName(String ipCamName) {
        this.ipCamName = ipCamName;
    }

    /**
     * @return The videoRecordTimeString
     */
    @JsonProperty("videoRecordTimeString")
    public String getVideoRecordTimeString() {
        return videoRecordTimeString;
    }

    /**
     * @param videoRecordTimeString The videoRecordTimeString
     */
    @JsonProperty("videoRecordTimeString")
    public void setVideoRecordTimeString(String videoRecordTimeString) {
        this.videoRecordTimeString = videoRecordTimeString;
    }

    /**
     * @return The videoRecordTime
     */
    @JsonProperty("videoRecordTime")
    public Integer getVideoRecordTime() {
        return videoRecordTime;
    }

    /**
     * @param videoRecordTime The videoRecordTime
     */
    @JsonProperty("videoRecordTime")
    public void setVideoRecordTime(Integer videoRecordTime) {
        this.videoRecordTime = videoRecordTime;
    }

    /**
     * @return The isNew
     */
    @JsonProperty("isNew")
    public Boolean getIsNew() {
        return isNew;
    }

    /**
     * @param isNew The isNew
     */
    @JsonProperty("isNew")
    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    /**
     * @return The deviceId
     */
    @JsonProperty("device_id")
    public Integer getDeviceId() {
        return deviceId;
    }

    /**
     * @param deviceId The device_id
     */
    @JsonProperty("device_id")
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * @return The snapshotURI
     */
    @JsonProperty("snapshotURI")
    public SnapshotURI getSnapshotURI() {
        return snapshotURI;
    }

    /**
     * @param snapshotURI The snapshotURI
     */
    @JsonProperty("snapshotURI")
    public void setSnapshotURI(SnapshotURI snapshotURI) {
        this.snapshotURI = snapshotURI;
    }

    /**
     * @return The videoLengthString
     */
    @JsonProperty("videoLengthString")
    public String getVideoLengthString() {
        return videoLengthString;
    }

    /**
     * @param videoLengthString The videoLengthString
     */
    @JsonProperty("videoLengthString")
    public void setVideoLengthString(String videoLengthString) {
        this.videoLengthString = videoLengthString;
    }

    /**
     * @return The downloadURI
     */
    @JsonProperty("downloadURI")
    public DownloadURI getDownloadURI() {
        return downloadURI;
    }

    /**
     * @param downloadURI The downloadURI
     */
    @JsonProperty("downloadURI")
    public void setDownloadURI(DownloadURI downloadURI) {
        this.downloadURI = downloadURI;
    }

    /**
     * @return The p2pinfomation
     */
    @JsonProperty("p2pinfo")
    public P2PInfomation getP2pinfomation() {
        return getP2Pinfomation;
    }

    @JsonProperty("streamingURI")
    public StreamingURI getStreamingURI() {
        return streamingURI;
    }

    @JsonProperty("streamingURI")
    public void setStreamingURI(StreamingURI streamingURI) {
        this.streamingURI = streamingURI;
    }

    // Returns the live map, so changes made through it reach the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called once per unknown key on read; a repeated key keeps its last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Returns video_id, so a video whose JSON had no such key has a null id.
    @Override
    public String getId() {
        return getVideoId();
    }

    // Names Videos as the list type that owns video items.
    @Override
    public Class<Videos> getParentClass() {
        return Videos.class;
    }

    // Returns the fixed lowercase key name "video" on every call.
    @Override
    public String getKeyName() {
        return "video";
    }

}
