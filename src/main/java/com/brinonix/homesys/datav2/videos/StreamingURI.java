/*
 * Wraps one stream address as the JSON object {"address": ...}. Jackson fills it through
 * setAddress and omits it on output while it is null. Unknown keys of the object go to
 * additionalProperties.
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
 * Address to stream a video from.
 */
@JsonPropertyOrder({
        "address"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class StreamingURI {

    @JsonProperty("address")
    private String address;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("address")
    public String getAddress() {
        return address;
    }

    @JsonProperty("address")
    public void setAddress(String address) {
        this.address = address;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so entries put here by a caller are serialized next to address.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
