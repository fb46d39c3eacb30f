/*
 * Binds one gateway USB port entry with Jackson: state and type are typed, other keys are kept for
 * write-back, and a null type is left out of the output.
 */
package com.brinonix.homesys.datav2.gateway;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * A USB port of the gateway: state -1 = not used, otherwise type names what is plugged in.
 */
@JsonPropertyOrder({
        "state",
        "type"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class UsbPort {

    // A primitive int, so NON_NULL never drops it: a port read without a state holds 0, not -1,
    // and is always written with its state.
    @JsonProperty("state")
    private int state;
    @JsonProperty("type")
    private String type;
    // Receives each key other than state and type through setAdditionalProperty while reading.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("state")
    public int getState() {
        return state;
    }

    @JsonProperty("state")
    public void setState(int state) {
        this.state = state;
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
