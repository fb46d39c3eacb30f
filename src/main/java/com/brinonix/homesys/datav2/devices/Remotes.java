/*
 * The JSON wrapper for a list of Remote objects under the single key "remotes", with unrecognised
 * keys kept for writing back out. getList hands the same list to the ItemList base class.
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

@JsonPropertyOrder({ "remotes" })
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Remotes extends ItemList<Remote> {
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
    // Starts empty. The list constructor and setRemotes store the caller's list itself, so later
    // changes to that list show here.
    @JsonProperty("remotes")
    private List<Remote> remotes = new ArrayList<>();

    public Remotes() {
    }

    public Remotes(List<Remote> remotes) {
        this.remotes = remotes;
    }

    /**
     * @return
     * The remotes
     */
    @JsonProperty("remotes")
    public List<Remote> getRemotes() {
        return remotes;
    }

    /**
     * @param remotes
     * The remotes
     */
    @JsonProperty("remotes")
    public void setRemotes(List<Remote> remotes) {
        this.remotes = remotes;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // JsonIgnore stops Jackson from writing the same list a second time under a key taken from
    // this getter.
    @Override
    @JsonIgnore
    public List<Remote> getList() {
        return getRemotes();
    }
}
