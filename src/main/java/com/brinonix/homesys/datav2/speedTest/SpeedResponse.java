/*
 * Carries the result of a speed test read from JSON: a measured rate in deviceBps, the device
 * type, and an error id and description. Jackson maps each key to its field through the annotated
 * accessors. Unrecognised keys are kept in additionalProperties and written back out.
 */
package com.brinonix.homesys.datav2.speedTest;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Sets the output order, which writes error_desc before error_id whatever order the fields are
 * declared in.
 */
@JsonPropertyOrder({
    "deviceBps",
    "deviceType",
    "error_desc",
    "error_id"
})

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class SpeedResponse {

    // Primitive float, so NON_NULL never drops it. When the key is absent on read, the value stays
    // 0.0 and is still written as 0.0.
    @JsonProperty("deviceBps")
    private float deviceBps;
    private String cookie;
    @JsonProperty("deviceType")
    private String deviceType;
    // Both error fields are plain strings that stay null when the response has no error keys, and
    // are then left out of the output.
    @JsonProperty("error_id")
    private String error_id;
    @JsonProperty("error_desc")
    private String error_desc;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("deviceBps")
    public float getDeviceBps() {
        return deviceBps;
    }

    @JsonProperty("deviceBps")
    public void setDeviceBps(float deviceBps) {
        this.deviceBps = deviceBps;
    }

    @JsonProperty("deviceType")
    public String getDeviceType() {
        return deviceType;
    }

    @JsonProperty("deviceType")
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    @JsonProperty("error_id")
    public String getError_id() {
        return error_id;
    }

    @JsonProperty("error_id")
    public void setError_id(String error_id) {
        this.error_id = error_id;
    }

    @JsonProperty("error_desc")
    public String getError_desc() {
        return error_desc;
    }

    @JsonProperty("error_desc")
    public void setError_desc(String error_desc) {
        this.error_desc = error_desc;
    }

    // Returns the live map; its entries are written as top-level keys next to the named ones.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each key without a matching property; a repeated key keeps only its
    // last value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
