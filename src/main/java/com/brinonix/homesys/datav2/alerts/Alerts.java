/*
 * Jackson wrapper for a JSON object holding an "alerts" array. It is also the parent list that the
 * cache manager stores and edits for Alert items. Unknown keys are kept in a map, and null fields
 * are omitted on output.
 */
package com.brinonix.homesys.datav2.alerts;

import com.brinonix.homesys.datav2.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
    "alerts"
})
public class Alerts extends ItemList<Alert> {

    // Starts empty. getList returns this same list, so the cache manager's edits change it
    // directly.
    @JsonProperty("alerts")
    private List<Alert> alerts = new ArrayList<Alert>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * No args constructor for use in serialization
     *
     */
    public Alerts() {
    }

    // Keeps the given list reference; passing null makes getList return null.
    public Alerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    /**
     *
     * @return
     *     The alerts
     */
    @JsonProperty("alerts")
    public List<Alert> getAlerts() {
        return alerts;
    }

    /**
     *
     * @param alerts
     *     The alerts
     */
    @JsonProperty("alerts")
    public void setAlerts(List<Alert> alerts) {
        this.alerts = alerts;
    }

    // Reflection compares the alerts list and the extra properties map.
    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Ignored by Jackson, so the list is not written a second time under a "list" key.
    @JsonIgnore
    @Override
    public List<Alert> getList() {
        return getAlerts();
    }
}
