/*
 * List wrapper for GatewayUDID items, bound to a JSON object whose "gateways" array fills the list
 * that getList hands to the ItemList base; GatewayUDID names this class as its parent type.
 * Unknown top-level keys are kept in additionalProperties and written back on output.
 */
package com.brinonix.homesys.datav2.gateway;

import com.brinonix.homesys.datav2.ItemList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
        "gateways"
        })
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class GatewaysUDID extends ItemList<GatewayUDID> {

    // Starts empty, so an object without a gateways key still gives an empty list rather than
    // null.
    @JsonProperty("gateways")
    private List<GatewayUDID> gateways = new ArrayList<GatewayUDID>();

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public GatewaysUDID() {
        super();
    }
    public GatewaysUDID(List<GatewayUDID> gateways) {
        super();
        // Stores the caller's list reference directly, so later changes to that list show up here,
        // and a null argument makes getList return null.
        this.gateways = gateways;
    }

    /**
     *
     * @return
     * The gateways
     */
    @JsonProperty("gateways")
    public List<GatewayUDID> getGateways() {
        return gateways;
    }

    /**
     *
     * @param gateways
     * The gateways
     */
    @JsonProperty("gateways")
    public void setGateways(List<GatewayUDID> gateways) {
        this.gateways = gateways;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown key replaces the value stored earlier.
        this.additionalProperties.put(name, value);
    }

    @Override
    @JsonIgnore
    public List<GatewayUDID> getList() {
        // Marked ignored so the list appears in JSON only under gateways, not a second time under
        // the name derived from getList.
        return this.getGateways();
    }

}
