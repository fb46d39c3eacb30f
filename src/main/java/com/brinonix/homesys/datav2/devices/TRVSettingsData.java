/*
 * The outer JSON layer: it holds a TRVParamData under "device_settings", so a full payload nests
 * device_settings, then trv_param, then the state fields. Other keys are kept in a map, and
 * equality works by reflection.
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
public class TRVSettingsData {

    @JsonProperty("device_settings")
    private TRVParamData trvParamData;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("device_settings")
    public TRVParamData getTRVParamData() {
        return trvParamData;
    }

    /**
     * Jackson binds this setter through its annotation to "device_settings"; the method name plays
     * no part in the mapping.
     */
    @JsonProperty("device_settings")
    public void setTrv_param(TRVParamData trvParamData) {
        this.trvParamData = trvParamData;
    }

    /**
     * Equality compares trvParamData through its own reflection equals, which in turn compares the
     * nested TRVDeviceState.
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
