/*
 * Maps the JSON carried in an XMPP refresh message into one object whose fields are all optional.
 * gateway_id names the gateway, and each id field stays null unless the message sets it, so a
 * reader can tell the kind of refresh by which id is non-null. device_state is parsed into the
 * shared DeviceState type, so its shape follows that class. Keys not named here go to
 * additionalProperties.
 */
package com.brinonix.homesys.datav2.xmpp;

import com.brinonix.homesys.datav2.devices.DeviceState;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * JSON body of an XMPP refresh message: the gateway and, for single-item refreshes, the item id
 * (device_state, when present, is merged into the cached device).
 */
@JsonPropertyOrder({
        "gateway_id",
        "device_id",
        "device_state",
        "log_id",
        "scene_id",
        "alert_id",
        "video_id"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class XmppBodyResponse {

    // Boxed and null when the message has no gateway_id, so check it before unboxing.
    @JsonProperty("gateway_id")
    private Integer gatewayId;
    @JsonProperty("device_id")
    private Integer deviceId;
    // Nested object parsed with DeviceState's own mapping; it is null when the message carries no
    // state.
    @JsonProperty("device_state")
    private DeviceState deviceState;
    @JsonProperty("log_id")
    private Integer logId;
    @JsonProperty("scene_id")
    private Integer sceneId;
    // alert_id and video_id are Strings while the other ids are Integers, so these two are
    // compared as text, not as numbers.
    @JsonProperty("alert_id")
    private String alertId;
    @JsonProperty("video_id")
    private String videoId;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("gateway_id")
    public Integer getGatewayId() {
        return gatewayId;
    }

    @JsonProperty("gateway_id")
    public void setGatewayId(Integer gatewayId) {
        this.gatewayId = gatewayId;
    }

    @JsonProperty("device_id")
    public Integer getDeviceId() {
        return deviceId;
    }

    @JsonProperty("device_id")
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @JsonProperty("device_state")
    public DeviceState getDeviceState() {
        return deviceState;
    }

    @JsonProperty("device_state")
    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @JsonProperty("log_id")
    public Integer getLogId() {
        return logId;
    }

    @JsonProperty("log_id")
    public void setLogId(Integer logId) {
        this.logId = logId;
    }

    @JsonProperty("scene_id")
    public Integer getSceneId() {
        return sceneId;
    }

    @JsonProperty("scene_id")
    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    @JsonProperty("alert_id")
    public String getAlertId() {
        return alertId;
    }

    @JsonProperty("alert_id")
    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    @JsonProperty("video_id")
    public String getVideoId() {
        return videoId;
    }

    @JsonProperty("video_id")
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Catches any key outside the seven named ones. A later duplicate replaces the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
