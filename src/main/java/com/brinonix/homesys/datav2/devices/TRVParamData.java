package com.brinonix.homesys.datav2.devices;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * The middle JSON layer: it holds one TRVDeviceState under the key "trv_param" and keeps any other
 * keys in a map for writing back out. Equality and hashing work by reflection over both fields.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TRVParamData {

    /**
     * Can be null, in which case NON_NULL leaves "trv_param" out of the output entirely.
     */
    @JsonProperty("trv_param")
    private TRVDeviceState deviceState;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("trv_param")
    public TRVDeviceState getDeviceState() {
        return deviceState;
    }

    @JsonProperty("trv_param")
    public void setDeviceState(TRVDeviceState deviceState) {
        this.deviceState = deviceState;
    }

    /**
     * Reflection equality compares deviceState through TRVDeviceState.equals, so two wrappers are
     * equal only if the nested states and the unrecognised keys are equal too.
     */
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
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
