/*
 * Holds the two-field login body that Jackson writes as {"l": ..., "p": ...}, with l before p. A
 * field left null is omitted from the output rather than written as null.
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
 * Body of POST /login: l is the account login, p its password.
 */
@JsonPropertyOrder({
        "l",
        "p"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Login {

    @JsonProperty("l")
    private String l;
    @JsonProperty("p")
    private String p;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("l")
    public String getL() {
        return l;
    }

    @JsonProperty("l")
    public void setL(String l) {
        this.l = l;
    }

    @JsonProperty("p")
    public String getP() {
        return p;
    }

    @JsonProperty("p")
    public void setP(String p) {
        this.p = p;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Receives any JSON key other than l and p. A repeated key overwrites the earlier value
        // because the map is a HashMap.
        this.additionalProperties.put(name, value);
    }
}
