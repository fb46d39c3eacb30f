/*
 * Wraps the JSON object whose schedules key holds an array of Schedule entries, and gives that
 * array to the ItemList base through getList. Jackson reads the array through setSchedules and
 * writes it through getSchedules. Unknown top-level keys go into additionalProperties.
 */
package com.brinonix.homesys.datav2.schedule_automation;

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

@JsonPropertyOrder(
        {
                "schedules"
        })
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class Schedules extends ItemList<Schedule> {
    // Starts as an empty list, so a new wrapper serializes schedules as an empty array. A JSON
    // null or a setSchedules(null) call replaces it with null, and getList then returns null.
    @JsonProperty("schedules")
    private List<Schedule> schedules = new ArrayList<Schedule>();

    public Schedules() {
    }

    // Stores the caller's list itself, so later changes to that list show through this wrapper.
    public Schedules(List<Schedule> schedules) {
        this.schedules = schedules;
    }

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    @JsonProperty("schedules")

    public List<Schedule> getSchedules() {
        return schedules;
    }

    /**
     * @param sensors The schedules
     */
    @JsonProperty("schedules")

    public void setSchedules(List<Schedule> sensors) {
        this.schedules = sensors;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Returns the same list as getSchedules. @JsonIgnore stops Jackson from also writing it as a
    // separate list key.
    @JsonIgnore
    @Override
    public List<Schedule> getList() {
        return this.getSchedules();
    }

}
