/*
 * Binds one alert phone entry with Jackson: number and type are typed, other keys are kept and
 * written back at the top level, and null fields are omitted on output.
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
 * A phone number the gateway alerts; type 0 = SMS, 1 = call, 2 = none.
 */
@JsonPropertyOrder({
        "number",
        "type"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class AlertPhone {

    @JsonProperty("number")
    private String number;
    // Integer rather than int: an entry read without a type holds null, which is none of the codes
    // 0 to 2, instead of defaulting to 0.
    @JsonProperty("type")
    private Integer type;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // A String, so the number is kept exactly as the JSON text gives it, with no numeric parsing.
    @JsonProperty("number")
    public String getNumber() {
        return number;
    }

    @JsonProperty("number")
    public void setNumber(String number) {
        this.number = number;
    }

    @JsonProperty("type")
    public Integer getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(Integer type) {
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
