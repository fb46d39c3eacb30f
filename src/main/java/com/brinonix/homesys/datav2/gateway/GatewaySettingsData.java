/*
 * Wraps one GatewaySettings under the gateway_settings key, giving the JSON shape
 * {"gateway_settings": {...}}. When the inner object is null, NON_NULL leaves it out and only
 * additional properties are written.
 */
package com.brinonix.homesys.datav2.gateway;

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
public class GatewaySettingsData {

    @JsonProperty("gateway_settings")
    private GatewaySettings gatewaySettings;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The gatewaySettings
     */
    @JsonProperty("gateway_settings")
    public GatewaySettings getGatewaySettings() {
        return gatewaySettings;
    }

    /**
     * @param gatewaySettings
     * The gateway_settings
     */
    @JsonProperty("gateway_settings")
    public void setGatewaySettings(GatewaySettings gatewaySettings) {
        this.gatewaySettings = gatewaySettings;
    }

    @Override
    public boolean equals(Object that)
    {
        // Reflection equality covers the wrapped settings and additionalProperties, and it calls
        // GatewaySettings.equals for the nested object.
        return EqualsBuilder.reflectionEquals(this, that);
    }

    @Override
    public int hashCode()
    {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /* Miscellanenous java data */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Keys other than gateway_settings land here, and a repeated key replaces the earlier
        // value.
        this.additionalProperties.put(name, value);
    }
}
