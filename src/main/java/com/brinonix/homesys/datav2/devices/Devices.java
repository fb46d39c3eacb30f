/*
 * Jackson binding for a gateway's device list: the "devices" array is read into a List of Device,
 * unknown top-level keys are kept for write-back, and the list is also exposed through ItemList's
 * getList.
 */
package com.brinonix.homesys.datav2.devices;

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

/**
 * The devices of a gateway ("devices" array).
 */
@JsonPropertyOrder({
        "devices"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Devices extends ItemList<Device> {

    // Starts empty, so a response without a "devices" key yields an empty list rather than null.
    @JsonProperty("devices")
    private List<Device> devices = new ArrayList<Device>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("devices")
    public List<Device> getDevices() {
        return devices;
    }

    // An explicit "devices": null replaces the list with null, which getList then returns as is.
    @JsonProperty("devices")
    public void setDevices(List<Device> devices) {
        this.devices = devices;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Ignored so the list is not written a second time under a "list" key.
    @JsonIgnore
    @Override
    public List<Device> getList() {
        // Returns the same list object, so edits through either getter affect both.
        return getDevices();
    }
}
