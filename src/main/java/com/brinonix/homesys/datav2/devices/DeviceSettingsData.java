/*
 * Wraps one DeviceSettings under the JSON key device_settings, so
 * {"device_settings":{"name":"hall"}} reads into this object and Jackson builds the nested
 * settings. Other top-level keys land in additionalProperties, and a null deviceSettings is left
 * out on write. equals and hashCode compare the nested object and that map reflectively.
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
public class DeviceSettingsData {

    @JsonProperty("device_settings")
    private DeviceSettings deviceSettings;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("device_settings")
    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    @JsonProperty("device_settings")
    public void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    /**
     * The nested field is compared through DeviceSettings.equals, which is itself reflective, so
     * equality reaches down into every settings field.
     */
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
