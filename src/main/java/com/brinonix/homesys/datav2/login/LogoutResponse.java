/*
 * Maps the logout reply's error_id and error_desc. Any other key the server sends is kept in
 * additionalProperties instead of failing the parse, since the any-setter accepts every unknown
 * name.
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
 * Reply of GET /logout.
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LogoutResponse {

    // Boxed, so a reply without error_id gives null. Test for null before comparing it to a
    // number, or unboxing throws.
    @JsonProperty("error_id")
    private Integer errorId;
    @JsonProperty("error_desc")
    private String errorDesc;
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

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so callers see every extra key the reply carried, and any change
        // they make is written back out on serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
