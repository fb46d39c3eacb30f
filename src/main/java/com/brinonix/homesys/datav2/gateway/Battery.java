/*
 * Maps the battery object of the gateway JSON to Java fields through Jackson property annotations,
 * and derives two display values from it: a drawable resource id picked by level range, and a
 * whole-hour count from battery_life. JSON keys without a field land in additionalProperties and
 * are written back on serialization, so a read-then-write keeps them. Both derived getters unbox
 * an Integer field, so level or battery_life must be set before they are called.
 */
package com.brinonix.homesys.datav2.gateway;

import com.brinonix.homesys.R;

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
 * Fields serialize in this listed order, and NON_NULL drops any field still null, so a Battery
 * with only level set writes just level plus any additional properties.
 */
@JsonPropertyOrder({
        "level",
        "value",
        "charging",
        "battery_life",
        "battery_mode",
        "battery_mode_start_time"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Battery {

    @JsonProperty("level")
    private Integer level;
    @JsonProperty("value")
    private String value;
    @JsonProperty("charging")
    private Integer charging;
    @JsonProperty("battery_life")
    private Integer batteryLife;
    @JsonProperty("battery_mode")
    private Integer batteryMode;
    @JsonProperty("battery_mode_start_time")
    private Integer batteryModeStartTime;
    // Catch-all for JSON keys with no matching field; it is ignored as a property itself and
    // reached through the any-getter and any-setter below.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The level
     */
    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    /**
     * @return The drawable resource id matching the battery level
     */
    public int getBatteryIconResId() {
        // Branch order matters: -1 and 255 are tested before the range checks, since 255 would
        // otherwise pass level >= 10 and get the full icon. The ranges go in steps of two: level 7
        // fails >= 8, passes >= 6 and gives picto_battery_60, while level 12 gives
        // picto_battery_100. A null level throws NullPointerException when it is unboxed here.
        if(level == -1) {
            return R.drawable.picto_battery_no;
        }
        else if(level == 255) {
            return R.drawable.picto_battery_no;
        }
        else if(level >= 10) {
            return R.drawable.picto_battery_100;
        }
        else if (level >= 8 && level < 10) {
            return R.drawable.picto_battery_80;
        }
        else if (level >= 6 && level < 8) {
            return R.drawable.picto_battery_60;
        }
        else if (level >= 4 && level < 6) {
            return R.drawable.picto_battery_40;
        }
        else if (level >= 2 && level < 4) {
            return R.drawable.picto_battery_20;
        }
        else if (level >= 0 && level < 2) {
            return R.drawable.picto_battery_0;
        }
        else {
            // Every level from 0 upward is caught above, so this branch is reached only by
            // negative levels other than -1, such as -3, which get the empty icon.
            return R.drawable.picto_battery_0;
        }
    }
    /**
     * @param level
     * The level
     */
    @JsonProperty("level")
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * @return The value
     */
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    /**
     * @param value
     * The value
     */
    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * @return The charging
     */
    @JsonProperty("charging")
    public Integer getCharging() {
        return charging;
    }

    /**
     * @param charging
     * The charging
     */
    @JsonProperty("charging")
    public void setCharging(Integer charging) {
        this.charging = charging;
    }

    /**
     * @return The batteryLife
     */
    @JsonProperty("battery_life")
    public Integer getBatteryLife() {
        return batteryLife;
    }

    /**
     * @param batteryLife
     * The battery_life
     */
    @JsonProperty("battery_life")
    public void setBatteryLife(Integer batteryLife) {
        this.batteryLife = batteryLife;
    }

    /**
     * @return The batteryMode
     */
    @JsonProperty("battery_mode")
    public Integer getBatteryMode() {
        return batteryMode;
    }

    /**
     * @param batteryMode
     * The battery_mode
     */
    @JsonProperty("battery_mode")
    public void setBatteryMode(Integer batteryMode) {
        this.batteryMode = batteryMode;
    }

    /**
     * @return The batteryModeStartTime
     */
    @JsonProperty("battery_mode_start_time")
    public Integer getBatteryModeStartTime() {
        return batteryModeStartTime;
    }

    /**
     * @param batteryModeStartTime
     * The battery_mode_start_time
     */
    @JsonProperty("battery_mode_start_time")
    public void setBatteryModeStartTime(Integer batteryModeStartTime) {
        this.batteryModeStartTime = batteryModeStartTime;
    }

    @Override
    public boolean equals(Object that)
    {
        // Compares every non-transient field by reflection, additionalProperties included, so two
        // batteries differ even when only an unknown JSON key differs.
        return EqualsBuilder.reflectionEquals(this, that);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, which keeps the two consistent.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /* Miscellanenous java data */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, so changes the caller makes show up in later serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     *
     * @return Estimation of number of hours of autonomy.
     */
    public int getHoursAutonomy() {
        // Integer division truncates: a battery_life of 150 gives 2 and 59 gives 0. A null
        // batteryLife throws NullPointerException on unboxing.
        return batteryLife / 60;
    }
}
