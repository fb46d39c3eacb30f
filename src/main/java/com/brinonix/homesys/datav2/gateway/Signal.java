/*
 * Holds a modem's signal reading bound from JSON as a numeric level plus a text value, and turns
 * the level into one of six signal icon drawable ids. Unknown keys are kept in
 * additionalProperties, and equals compares instances field by field through reflection.
 */
package com.brinonix.homesys.datav2.gateway;

import com.brinonix.homesys.R;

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
        "level",
        "value"
        })
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Signal {

    // Nullable, so a reading without a level keeps null here; the icon lookup treats that like -1.
    @JsonProperty("level")
    private Integer level;
    @JsonProperty("value")
    private String value;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The level
     */
    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    /**
     * Maps the signal level to a signal strength icon; -1 means no signal.
     *
     * @return
     * The drawable resource id
     */
    public int getSignalIconResId() {
        // Null and -1 fall to the outer else; otherwise the first threshold exceeded wins, in
        // steps of two: 9 and above give 100, 7 or 8 give 80, 5 or 6 give 60, 3 or 4 give 40, 1 or
        // 2 give 20, and 0 or any other negative gives 0; for example a level of 7 fails the test
        // against 8 but passes the one against 6, so it returns picto_signal_80.
        if(level != null && level != -1)
            if (level > 8) return R.drawable.picto_signal_100;
            else if (level > 6) return R.drawable.picto_signal_80;
            else if (level > 4) return R.drawable.picto_signal_60;
            else if (level > 2) return R.drawable.picto_signal_40;
            else if (level > 0) return R.drawable.picto_signal_20;
            else return R.drawable.picto_signal_0;
        else
            return R.drawable.picto_signal_0;
    }

    /**
     *
     * @param level
     * The level
     */
    @JsonProperty("level")
    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     *
     * @return
     * The value
     */
    @JsonProperty("value")
    public String getValue() {
        return value;
    }

    /**
     *
     * @param value
     * The value
     */
    @JsonProperty("value")
    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        // Uses reflection over all non-static fields, so level, value and any additional
        // properties must all match for two signals to be equal.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown key replaces the earlier value.
        this.additionalProperties.put(name, value);
    }

}
