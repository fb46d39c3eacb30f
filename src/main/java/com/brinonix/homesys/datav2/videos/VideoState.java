/*
 * Holds the one-flag body that Jackson writes as {"isNew": true} or {"isNew": false}. Left unset,
 * the flag is omitted and the body is {}, unless extra properties were added.
 */
package com.brinonix.homesys.datav2.videos;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of the video update: only the isNew flag.
 */
@JsonPropertyOrder({
        "isNew"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class VideoState {

    // Boxed Boolean, so there are three states: true, false, and unset (null, which is not sent).
    @JsonProperty("isNew")
    private Boolean isNew;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("isNew")
    public Boolean getIsNew() {
        return isNew;
    }

    @JsonProperty("isNew")
    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
