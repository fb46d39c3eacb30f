/*
 * Holds four optional integer settings, read from and written to the JSON keys arm, disarm,
 * partarm1 and partarm2, and serves as the alarm_state part of a scene's Conditions. Jackson fills
 * it through the annotated setters and routes any other key into a side map. On output it writes
 * the known keys in the declared order, skips nulls, then writes the side map's entries back at
 * the same level, so a read-then-write round trip keeps unknown keys.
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
    "arm",
    "disarm",
    "partarm1",
    "partarm2"
})
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class AlarmState {

    @JsonProperty("arm")
    private Integer arm;
    @JsonProperty("disarm")
    private Integer disarm;
    @JsonProperty("partarm1")
    private Integer partarm1;
    @JsonProperty("partarm2")
    private Integer partarm2;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * 
     * @return
     *     The arm
     */
    @JsonProperty("arm")
    public Integer getArm() {
        return arm;
    }

    /**
     * 
     * @param arm
     *     The arm
     */
    @JsonProperty("arm")
    public void setArm(Integer arm) {
        this.arm = arm;
    }

    /**
     * 
     * @return
     *     The disarm
     */
    @JsonProperty("disarm")
    public Integer getDisarm() {
        return disarm;
    }

    /**
     * 
     * @param disarm
     *     The disarm
     */
    @JsonProperty("disarm")
    public void setDisarm(Integer disarm) {
        this.disarm = disarm;
    }

    /**
     * 
     * @return
     *     The partarm1
     */
    @JsonProperty("partarm1")
    public Integer getPartarm1() {
        return partarm1;
    }

    /**
     * 
     * @param partarm1
     *     The partarm1
     */
    @JsonProperty("partarm1")
    public void setPartarm1(Integer partarm1) {
        this.partarm1 = partarm1;
    }

    /**
     * 
     * @return
     *     The partarm2
     */
    @JsonProperty("partarm2")
    public Integer getPartarm2() {
        return partarm2;
    }

    /**
     * 
     * @param partarm2
     *     The partarm2
     */
    @JsonProperty("partarm2")
    public void setPartarm2(Integer partarm2) {
        this.partarm2 = partarm2;
    }

    @Override
    public boolean equals(Object obj) {
        // Compares every non-static, non-transient field, additionalProperties included, so two
        // states with equal values still differ if only one of them carried an unknown key.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * 
     * @return
     *     The additionalProperties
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
