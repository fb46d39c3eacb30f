/*
 * Maps the init reply to its single base_uri value. The any-setter keeps any other key, so extra
 * fields in the reply do not stop the parse.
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
 * Reply of {server}/init: the base URI the app then talks to.
 */
@JsonPropertyOrder({
        "base_uri"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class InitResponse {

    // Null when the reply lacks base_uri. NON_NULL then writes the object as {} plus any extra
    // properties.
    @JsonProperty("base_uri")
    private String baseUri;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("base_uri")
    public String getBaseUri() {
        return baseUri;
    }

    @JsonProperty("base_uri")
    public void setBaseUri(String baseUri) {
        this.baseUri = baseUri;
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
