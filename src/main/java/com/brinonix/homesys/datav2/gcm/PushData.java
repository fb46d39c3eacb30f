/*
 * Carries the JSON body for registering or removing a push token and for reporting a device speed.
 * One class serves both bodies. NON_NULL inclusion drops every field a caller leaves null, so a
 * push body without deviceBps and a speed body without deviceToken each carry only their own keys.
 * Jackson fills the fields through the annotated setters and reads them through the getters. Keys
 * not named here land in additionalProperties and are written back out beside the named ones.
 */
package com.brinonix.homesys.datav2.gcm;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of POST /push (deviceToken, deviceType, remove "1" to stop push) and of the speed
 * report POST /appBps (deviceBps, deviceType).
 */
@JsonPropertyOrder({
        "deviceToken",
        "deviceType",
        "remove",
        "deviceBps"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class PushData {

    @JsonProperty("deviceToken")
    private String deviceToken;
    @JsonProperty("deviceType")
    private String deviceType;
    // Mapped to the JSON key "remove" even though the Java name differs. Left null, it is omitted,
    // so only a body that sets it carries the removal flag.
    @JsonProperty("remove")
    private String removeValue;
    // Boxed Float so that an unset speed stays null and is left out. A primitive float would
    // always be written, as 0.0 when unset.
    @JsonProperty("deviceBps")
    private Float deviceBps;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("deviceToken")
    public String getDeviceToken() {
        return deviceToken;
    }

    @JsonProperty("deviceToken")
    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    @JsonProperty("deviceType")
    public String getDeviceType() {
        return deviceType;
    }

    @JsonProperty("deviceType")
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @JsonProperty("remove")
    public String getRemoveValue() {
        return removeValue;
    }

    @JsonProperty("remove")
    public void setRemoveValue(String removeValue) {
        this.removeValue = removeValue;
    }

    @JsonProperty("deviceBps")
    public Float getDeviceBps() {
        return deviceBps;
    }

    @JsonProperty("deviceBps")
    public void setDeviceBps(Float deviceBps) {
        this.deviceBps = deviceBps;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Put into a HashMap, so a repeated name keeps only the last value.
        this.additionalProperties.put(name, value);
    }
}
