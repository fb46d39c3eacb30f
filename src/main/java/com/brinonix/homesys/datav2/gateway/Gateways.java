/*
 * Wraps a JSON object whose "gateways" array binds to a list of Gateway items and hands that list
 * to the ItemList base through getList. Unknown top-level keys go into additionalProperties
 * through the any-setter and are written back by the any-getter.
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
public class Gateways extends ItemList<Gateway> {

    // Starts empty, so an object without a gateways key still yields an empty list from getList.
    @JsonProperty("gateways")
    private List<Gateway> gateways = new ArrayList<Gateway>();

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();
    public Gateways() {
        super();
    }

    public Gateways(List<Gateway> gateways) {
        super();
        // Keeps the caller's list reference itself; passing null leaves gateways null, and getList
        // then returns null.
        this.gateways = gateways;
    }

    /**
     *
     * @return
     * The gateways
     */
    @JsonProperty("gateways")
    public List<Gateway> getGateways() {
        return gateways;
    }

    /**
     *
     * @param gateways
     * The gateways
     */
    @JsonProperty("gateways")
    public void setGateways(List<Gateway> gateways) {
        this.gateways = gateways;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the internal map, so changes made through it alter what is written out.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    @JsonIgnore
    public List<Gateway> getList() {
        // Hidden from JSON so the same list is not written twice, once as gateways and once under
        // the name Jackson would derive from this getter.
        return this.getGateways();
    }

}
