/*
 * Binds battery data with Jackson: the level, value and type keys map to fields, and any other
 * JSON key goes into a map through the any-setter and is written back through the any-getter, so
 * unknown keys survive a read and write. Null fields are left out on output. A static helper turns
 * a raw level into a drawable id for a battery icon.
 */
package com.brinonix.homesys.datav2.devices;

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

@JsonPropertyOrder({"level","value","type"})
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Battery {

    @JsonProperty("level")
    private Integer level;
    @JsonProperty("value")
    private String value;
    @JsonProperty("type")
    private String type;
    // Filled by setAdditionalProperty with keys not bound to the three fields; the getter hands
    // out this same map, so changes made through it alter this object.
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

    @Override
    public boolean equals(Object other) {
        // Compares fields by reflection, including the extra-properties map, so two batteries
        // differ if their unknown keys differ; hashCode works from the same fields to stay
        // consistent.
        return EqualsBuilder.reflectionEquals(this, other);
    }

    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Maps the level onto six icons in bands two units wide: 0-1 empty, 2-3 twenty and so on, with
    // 10 and above full; for example 7 gives picto_battery_60.
    public static int getBatteryIconResId(int level){
        // levels above 128 carry an offset of 128
        if(level > 128){
            // For instance 133 becomes 5 and shows picto_battery_40; a level of exactly 128 is not
            // reduced and reaches the full icon in the other branch.
            level -= 128;
            if(level >= 0 && level < 2){
                return R.drawable.picto_battery_0;
            }else if(level >= 2 && level < 4){
                return R.drawable.picto_battery_20;
            }else if(level >= 4 && level < 6){
                return R.drawable.picto_battery_40;
            }else if(level >= 6 && level < 8){
                return R.drawable.picto_battery_60;
            }else if(level >= 8 && level < 10){
                return R.drawable.picto_battery_80;
            }else if(level >= 10){
                return R.drawable.picto_battery_100;
            }else{
                return R.drawable.picto_battery_0;
            }
        }else{
            if(level >= 0 && level < 2){
                return R.drawable.picto_battery_0;
            }else if(level >= 2 && level < 4){
                return R.drawable.picto_battery_20;
            }else if(level >= 4 && level < 6){
                return R.drawable.picto_battery_40;
            }else if(level >= 6 && level < 8){
                return R.drawable.picto_battery_60;
            }else if(level >= 8 && level < 10){
                return R.drawable.picto_battery_80;
            }else if(level >= 10){
                return R.drawable.picto_battery_100;
            }else{
                // Negative levels match no band and fall through to the empty icon.
                return R.drawable.picto_battery_0;
            }
        }
    }
}
