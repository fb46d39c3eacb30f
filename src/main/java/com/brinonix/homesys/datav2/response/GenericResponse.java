/*
 * Maps the shared reply shape of many calls into one class. error_id and error_desc hold the
 * result, while valid, rtsp_url and max_duration stay null unless that particular reply carries
 * them. Any other key the server adds is kept in additionalProperties, so a new field in a reply
 * does not break parsing. On output, NON_NULL leaves out every field that is still null.
 */
package com.brinonix.homesys.datav2.response;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Reply of the commands and updates. error_id 0 means done; otherwise error_desc says why.
 * valid (IVR account test), rtsp_url and max_duration (live stream, in seconds) come only with the
 * calls that return them.
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc",
        "valid",
        "rtsp_url",
        "max_duration"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GenericResponse {

    // Boxed, so a missing error_id leaves null. Check for null before treating it as a number,
    // because unboxing a null throws.
    @JsonProperty("error_id")
    private Integer errorId;
    @JsonProperty("error_desc")
    private String errorDesc;
    // Kept as the server's text, not a boolean, so callers compare strings.
    @JsonProperty("valid")
    private String valid;
    @JsonProperty("rtsp_url")
    private String rtspUrl;
    // Boxed and null when the reply has no max_duration, so it needs a null check before being
    // unboxed.
    @JsonProperty("max_duration")
    private Integer maxDuration;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("error_id")
    public Integer getErrorId() {
        return errorId;
    }

    @JsonProperty("error_id")
    public void setErrorId(Integer errorId) {
        this.errorId = errorId;
    }

    @JsonProperty("error_desc")
    public String getErrorDesc() {
        return errorDesc;
    }

    @JsonProperty("error_desc")
    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @JsonProperty("valid")
    public String getValid() {
        return valid;
    }

    @JsonProperty("valid")
    public void setValid(String valid) {
        this.valid = valid;
    }

    @JsonProperty("rtsp_url")
    public String getRtspUrl() {
        return rtspUrl;
    }

    @JsonProperty("rtsp_url")
    public void setRtspUrl(String rtspUrl) {
        this.rtspUrl = rtspUrl;
    }

    @JsonProperty("max_duration")
    public Integer getMaxDuration() {
        return maxDuration;
    }

    @JsonProperty("max_duration")
    public void setMaxDuration(Integer maxDuration) {
        this.maxDuration = maxDuration;
    }

    // Returns the live map, not a copy, so extra keys from the reply stay visible and any added
    // entries are serialized.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
