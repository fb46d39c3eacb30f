/*
 * Wraps one DeviceState under the JSON key device_state, so {"device_state":{"onoff":1}} reads
 * into this object and Jackson builds the nested state. Any other top-level key goes to
 * additionalProperties. A null deviceState is omitted on write, and equals and hashCode compare
 * the nested state, through its own equals, and that map by reflection.
 */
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

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class DeviceStatusData {

    @JsonProperty("device_state")
    private DeviceState deviceState;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("device_state")
    public DeviceState getDeviceState() {
        return deviceState;
    }

    /**
     * Replaces the nested state outright; unlike DeviceState.merge, values the old state held are
     * not carried into the new one.
     */
    @JsonProperty("device_state")
    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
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
