/*
 * Builds the body of a login reset request, which Jackson writes as {"l": ..., "type": ...}. Both
 * values come in through the constructor, and the setters can change them afterwards. A null in
 * either field is dropped from the output.
 */
package com.brinonix.homesys.datav2.reset;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of POST /login/reset: the account login and how the reset reaches the user ("EMAIL").
 */
@JsonPropertyOrder({
        "l",
        "type"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Reset {

    @JsonProperty("l")
    private String l;
    @JsonProperty("type")
    private String type;
    // Empty unless a caller adds entries; anything added is written as extra top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // The only constructor, so each Reset is made in code with both the login and the delivery
    // type at hand.
    public Reset(String l, String type) {
        this.l = l;
        this.type = type;
    }

    @JsonProperty("l")
    public String getL() {
        return l;
    }

    @JsonProperty("l")
    public void setL(String l) {
        this.l = l;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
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
