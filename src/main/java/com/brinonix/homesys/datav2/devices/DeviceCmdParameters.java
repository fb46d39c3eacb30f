/*
 * Maps a device command body to and from JSON with Jackson: param1 and param2 are typed, any other
 * key read lands in additionalProperties and is written back at the top level, and null fields are
 * left out of the output.
 */
package com.brinonix.homesys.datav2.devices;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of a device command: up to two string parameters (level, slat, zoom, pan, voice file...).
 */
@JsonPropertyOrder({
        "param1",
        "param2"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeviceCmdParameters {

    // A command that needs one value sets only param1, and param2 stays null and is omitted, so
    // setParam1("50") alone writes {"param1":"50"}.
    @JsonProperty("param1")
    private String param1;
    @JsonProperty("param2")
    private String param2;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("param1")
    public String getParam1() {
        return param1;
    }

    @JsonProperty("param1")
    public void setParam1(String param1) {
        this.param1 = param1;
    }

    @JsonProperty("param2")
    public String getParam2() {
        return param2;
    }

    @JsonProperty("param2")
    public void setParam2(String param2) {
        this.param2 = param2;
    }

    // Returns the live map, so changes made to it appear in the next serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
