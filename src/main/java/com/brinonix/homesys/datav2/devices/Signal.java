/*
 * Binds a device's signal object with Jackson and maps a numeric level to a signal icon. level,
 * value and type are typed properties, other keys are kept for write-back, and null fields are
 * omitted. getSignalIconResId is static and takes a plain int, so callers pass the level itself.
 */
package com.brinonix.homesys.datav2.devices;

import com.brinonix.homesys.R;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Radio signal of a device: level (-1, -2 or 255 when unknown), text value and link type
 * (e.g. "ETH").
 */
@JsonPropertyOrder({
        "level",
        "value",
        "type"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Signal {

    @JsonProperty("level")
    private Integer level;
    @JsonProperty("value")
    private String value;
    @JsonProperty("type")
    private String type;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(Integer level) {
        this.level = level;
    }

    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @JsonProperty("type")
    public String getType() {
        return type;
    }

    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    /**
     * Signal icon for a level: each icon covers two levels, anything below 1 gets the empty one.
     */
    public static int getSignalIconResId(int level) {
        // The checks run from high to low and the first match wins: level 7 fails >8 and passes
        // >6, giving the 80% icon; 9 and above give 100%, 1 or 2 give 20%, and 0 or any negative
        // value such as -1 or -2 gives the empty icon.
        if (level > 8) return R.drawable.picto_signal_100;
        else if (level > 6) return R.drawable.picto_signal_80;
        else if (level > 4) return R.drawable.picto_signal_60;
        else if (level > 2) return R.drawable.picto_signal_40;
        else if (level > 0) return R.drawable.picto_signal_20;
        else return R.drawable.picto_signal_0;
    }
}
