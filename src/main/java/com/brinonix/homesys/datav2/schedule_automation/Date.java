/*
 * Holds the date and time part of a schedule as JSON-mapped strings that Jackson 1.x reads and
 * writes. Each of the eight known keys binds to one String field through its annotated getter and
 * setter. No value is parsed or checked, so a time in any format passes through unchanged. Keys
 * the class does not know go into additionalProperties on read and are written back out on write,
 * so a round trip keeps them. Equality and hashing are computed by reflection over all instance
 * fields, including the extra-property map.
 */
package com.brinonix.homesys.datav2.schedule_automation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fixes the order in which keys are written. With NON_NULL inclusion, any field still null is left
 * out of the output, so an object with only date set serializes to a single key.
 */
@JsonPropertyOrder({
    "date",
    "start_time",
    "start_time_str",
    "start_date",
    "end_time",
    "end_time_str",
    "end_date",
    "stop_date"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class Date {

    // Every field below is a plain String. Start and end each come as a time, a time string and a
    // date, and none is derived from another here, so setting one leaves the others untouched.
    @JsonProperty("date")
    private String date;
    @JsonProperty("start_time")
    private String starttime;
    @JsonProperty("start_time_str")
    private String starttimestr;
    @JsonProperty("start_date")
    private String startdate;
    @JsonProperty("end_time")
    private String endtime;
    @JsonProperty("end_time_str")
    private String endtimestr;
    @JsonProperty("end_date")
    private String enddate;
    @JsonProperty("stop_date")
    private String stopdate;
    // Catch-all for JSON keys that match no annotated property. @JsonIgnore keeps the map from
    // being written as a key named additionalProperties, while the any-getter below writes its
    // entries out as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The date
     */
    @JsonProperty("date")
    public String getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    @JsonProperty("date")
    public void setDate(String date) {
        this.date = date;
    }

    /**
     * @return The starttime
     */
    @JsonProperty("start_time")
    public String getStarttime() {
        return starttime;
    }

    /**
     * @param starttime The start_time
     */
    @JsonProperty("start_time")
    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    /**
     * @return The starttimestr
     */
    @JsonProperty("start_time_str")
    public String getStarttimestr() {
        return starttimestr;
    }

    /**
     * @param starttimestr The start_time_str
     */
    @JsonProperty("start_time_str")
    public void setStarttimestr(String starttimestr) {
        this.starttimestr = starttimestr;
    }

    /**
     * @return The startdate
     */
    @JsonProperty("start_date")
    public String getStartdate() {
        return startdate;
    }

    /**
     * @param startdate The start_date
     */
    @JsonProperty("start_date")
    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    /**
     * @return The endtime
     */
    @JsonProperty("end_time")
    public String getEndtime() {
        return endtime;
    }

    /**
     * @param endtime The end_time
     */
    @JsonProperty("end_time")
    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    /**
     * @return The endtimestr
     */
    @JsonProperty("end_time_str")
    public String getEndtimestr() {
        return endtimestr;
    }

    /**
     * @param endtimestr The end_time_str
     */
    @JsonProperty("end_time_str")
    public void setEndtimestr(String endtimestr) {
        this.endtimestr = endtimestr;
    }

    /**
     * @return The enddate
     */
    @JsonProperty("end_date")
    public String getEnddate() {
        return enddate;
    }

    /**
     * @param enddate The end_date
     */
    @JsonProperty("end_date")
    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    /**
     * @return The stopdate
     */
    @JsonProperty("stop_date")
    public String getStopdate() {
        return stopdate;
    }

    /**
     * @param stopdate The stop_date
     */
    @JsonProperty("stop_date")
    public void setStopdate(String stopdate) {
        this.stopdate = stopdate;
    }

    // Compares every non-static, non-transient field by reflection, so two dates holding the same
    // eight strings but different unknown extra keys are not equal.
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    // The hash is built from the same fields equals reads, which keeps the two consistent. Calling
    // any setter or adding an extra property after the object is placed in a hash-based collection
    // changes its hash.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Returns the live map, so changes made through it appear in the next serialization and in
    // equals.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once for each unknown key; a repeated key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
