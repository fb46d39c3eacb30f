/*
 * Holds the one-field body that Jackson writes as {"udid": ...}. With NON_NULL inclusion, a null
 * udid yields an empty object unless extra properties were added through setAdditionalProperty,
 * which are written beside it.
 */
package com.brinonix.homesys.datav2.login;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Body of POST /didlogin: the device UDID.
 */
@JsonPropertyOrder({
        "udid"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoginUDID {

    @JsonProperty("udid")
    private String udid;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("udid")
    public String getUdid() {
        return udid;
    }

    @JsonProperty("udid")
    public void setUdid(String udid) {
        this.udid = udid;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Collects keys other than udid when parsing. Calling it by hand before serializing adds those
    // keys to the outgoing body.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
