/*
 * Groups a scene's conditions: integer values under "day" and "night", plus an AlarmState and a
 * Days object that Jackson builds from the "alarm_state" and "days" sub-objects. A Conditions read
 * from JSON therefore owns a small tree of three beans, each with its own catch-all map for
 * unknown keys and each omitting its null fields on output.
 */
package com.brinonix.homesys.datav2.scenes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
        "day",
        "night",
        "alarm_state",
        "days"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Conditions {

    @JsonProperty("day")
    private Integer day;
    @JsonProperty("night")
    private Integer night;
    @JsonProperty("alarm_state")
    private AlarmState alarmState;
    @JsonProperty("days")
    private Days days;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The day
     */
    @JsonProperty("day")
    public Integer getDay() {
        return day;
    }

    /**
     * @param day The day
     */
    @JsonProperty("day")
    public void setDay(Integer day) {
        this.day = day;
    }

    /**
     * @return The night
     */
    @JsonProperty("night")
    public Integer getNight() {
        return night;
    }

    /**
     * @param night The night
     */
    @JsonProperty("night")
    public void setNight(Integer night) {
        this.night = night;
    }

    /**
     * @return The alarmState
     */
    @JsonProperty("alarm_state")
    public AlarmState getAlarmState() {
        return alarmState;
    }

    /**
     * @param alarmState The alarm_state
     */
    @JsonProperty("alarm_state")
    public void setAlarmState(AlarmState alarmState) {
        this.alarmState = alarmState;
    }

    /**
     * @return The days
     */
    @JsonProperty("days")
    public Days getDays() {
        return days;
    }

    /**
     * @param days The days
     */
    @JsonProperty("days")
    public void setDays(Days days) {
        this.days = days;
    }

    @Override
    public boolean equals(Object obj) {
        // Nested AlarmState and Days are compared through their own reflective equals, so two
        // Conditions match only when the whole tree, unknown keys at every level included,
        // matches.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * @return The additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
