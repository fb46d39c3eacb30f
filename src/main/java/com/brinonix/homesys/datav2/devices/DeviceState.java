/*
 * Holds a device's reported state as a Jackson bean: snake_case JSON keys bind to boxed fields,
 * nulls are omitted on write, and unknown keys are kept in additionalProperties and written back.
 * Beyond plain accessors, merge folds another, possibly partial, state into this one field by
 * field, keeping the current value wherever the incoming one is null. A run of partial updates can
 * therefore accumulate into one object. Equality and hashing are reflective over all fields.
 */
package com.brinonix.homesys.datav2.devices;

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
 * The order list covers eighteen keys, and mode is written before schedule even though the fields
 * are declared the other way round. bdg_p1, bdg_p2, bdg_p3 and slat are not listed, so they follow
 * those keys, and any extra keys come after them.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
    "onoff",
    "level",
    "power_level",
    "eco_temperature",
    "comfort_temperature",
    "open_window_setting",
    "key_lock",
    "mode",
    "schedule",
    "cumulated_power",
    "temperature",
    "temperature_unit",
    "humidity",
    "zoom_level",
    "zoom_level_max",
    "pan_tilt",
    "record_max_length",
    "voice_record_max_length"
})
public class DeviceState {
    // The bdg_p fields sit outside both the property order and merge, so a merge never changes
    // them.
    @JsonProperty("bdg_p1")
    private Integer bdg_p1;
    @JsonProperty("bdg_p2")
    private Integer bdg_p2;
    @JsonProperty("bdg_p3")
    private Integer bdg_p3;
    @JsonProperty("onoff")
    private Integer onoff;
    @JsonProperty("level")
    private Integer level;
    // Both of these temperatures are Doubles and keep fractions such as 19.5; neither is among the
    // fields merge copies.
    @JsonProperty("eco_temperature")
    private Double eco_temperature;
    @JsonProperty("comfort_temperature")
    private Double comfort_temperature;
    @JsonProperty("open_window_setting")
    private Integer open_window_setting;
    @JsonProperty("key_lock")
    private Integer key_lock;
    @JsonProperty("power_level")
    private Integer powerLevel;
    @JsonProperty("schedule")
    private String schedule;
    @JsonProperty("mode")
    private String mode;
    @JsonProperty("cumulated_power")
    private Integer cumulatedPower;
    // Unlike the two Doubles above, temperature is kept as a String exactly as received, so it is
    // not compared or bounded as a number; merge leaves it unchanged.
    @JsonProperty("temperature")
    private String temperature;
    @JsonProperty("temperature_unit")
    private String temperatureUnit;
    @JsonProperty("humidity")
    private Integer humidity;
    @JsonProperty("zoom_level")
    private Integer zoomLevel;
    @JsonProperty("zoom_level_max")
    private Integer zoomLevelMax;
    @JsonProperty("pan_tilt")
    private Integer panTilt;
    @JsonProperty("record_max_length")
    private Integer recordMaxLength;
    @JsonProperty("voice_record_max_length")
    private Integer voiceRecordMaxLength;
    // Not in the property order, so it is written after the listed keys, and merge does not copy
    // it.
    @JsonProperty("slat")
    private Integer slat;

    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("bdg_p1")
    public Integer getBdg_p1() {
        return bdg_p1;
    }

    @JsonProperty("bdg_p1")
    public void setBdg_p1(Integer bdg_p1) {
        this.bdg_p1 = bdg_p1;
    }
    
    @JsonProperty("bdg_p2")
    public Integer getBdg_p2() {
        return bdg_p2;
    }

    @JsonProperty("bdg_p2")
    public void setBdg_p2(Integer bdg_p2) {
        this.bdg_p2 = bdg_p2;
    }
    
    @JsonProperty("bdg_p3")
    public Integer getBdg_p3() {
        return bdg_p3;
    }

    @JsonProperty("bdg_p3")
    public void setBdg_p3(Integer bdg_p3) {
        this.bdg_p3 = bdg_p3;
    }
    
    @JsonProperty("onoff")
    public Integer getOnoff() {
        return onoff;
    }

    @JsonProperty("onoff")
    public void setOnoff(Integer onoff) {
        this.onoff = onoff;
    }

    @JsonProperty("level")
    public Integer getLevel() {
        return level;
    }

    @JsonProperty("level")
    public void setLevel(Integer level) {
        this.level = level;
    }

    @JsonProperty("eco_temperature")
    public Double getEco_temperature() {
        return eco_temperature;
    }

    @JsonProperty("eco_temperature")
    public void setEco_temperature(Double eco_temperature) {
        this.eco_temperature = eco_temperature;
    }

    @JsonProperty("comfort_temperature")
    public Double getComfort_temperature() {
        return comfort_temperature;
    }

    @JsonProperty("comfort_temperature")
    public void setComfort_temperature(Double comfort_temperature) {
        this.comfort_temperature = comfort_temperature;
    }

    @JsonProperty("open_window_setting")
    public Integer getOpen_window_setting() {
        return open_window_setting;
    }

    @JsonProperty("open_window_setting")
    public void setOpen_window_setting(Integer open_window_setting) {
        this.open_window_setting = open_window_setting;
    }

    @JsonProperty("key_lock")
    public Integer getKey_lock() {
        return key_lock;
    }

    @JsonProperty("key_lock")
    public void setKey_lock(Integer key_lock) {
        this.key_lock = key_lock;
    }

    @JsonProperty("power_level")
    public Integer getPowerLevel() {
        return powerLevel;
    }

    @JsonProperty("power_level")
    public void setPowerLevel(Integer powerLevel) {
        this.powerLevel = powerLevel;
    }

    @JsonProperty("schedule")
    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    @JsonProperty("schedule")
    public String getSchedule() {
        return schedule;
    }

    @JsonProperty("mode")
    public String getMode() {
        return mode;
    }

    @JsonProperty("mode")
    public void setMode(String mode) {
        this.mode = mode;
    }

    @JsonProperty("cumulated_power")
    public Integer getCumulatedPower() {
        return cumulatedPower;
    }

    @JsonProperty("cumulated_power")
    public void setCumulatedPower(Integer cumulatedPower) {
        this.cumulatedPower = cumulatedPower;
    }

    @JsonProperty("temperature")
    public String getTemperature() {
        return temperature;
    }

    @JsonProperty("temperature")
    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    @JsonProperty("temperature_unit")
    public String getTemperatureUnit() {
        return temperatureUnit;
    }

    @JsonProperty("temperature_unit")
    public void setTemperatureUnit(String temperatureUnit) {
        this.temperatureUnit = temperatureUnit;
    }

    @JsonProperty("humidity")
    public Integer getHumidity() {
        return humidity;
    }

    @JsonProperty("humidity")
    public void setHumidity(Integer humidity) {
        this.humidity = humidity;
    }

    @JsonProperty("zoom_level")
    public Integer getZoomLevel() {
        return zoomLevel;
    }

    @JsonProperty("zoom_level")
    public void setZoomLevel(Integer zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    @JsonProperty("zoom_level_max")
    public Integer getZoomLevelMax() {
        return zoomLevelMax;
    }

    @JsonProperty("zoom_level_max")
    public void setZoomLevelMax(Integer zoomLevelMax) {
        this.zoomLevelMax = zoomLevelMax;
    }

    @JsonProperty("pan_tilt")
    public Integer getPanTilt() {
        return panTilt;
    }

    @JsonProperty("pan_tilt")
    public void setPanTilt(Integer panTilt) {
        this.panTilt = panTilt;
    }

    @JsonProperty("slat")
    public Integer getSlat() {
        return slat;
    }

    @JsonProperty("slat")
    public void setSlat(Integer slat) {
        this.slat = slat;
    }

    @JsonProperty("record_max_length")
    public Integer getRecordMaxLength() {
        return recordMaxLength;
    }

    @JsonProperty("record_max_length")
    public void setRecordMaxLength(Integer recordMaxLength) {
        this.recordMaxLength = recordMaxLength;
    }

    @JsonProperty("voice_record_max_length")
    public Integer getVoiceRecordMaxLength() {
        return voiceRecordMaxLength;
    }

    @JsonProperty("voice_record_max_length")
    public void setVoiceRecordMaxLength(Integer voiceRecordMaxLength) {
        this.voiceRecordMaxLength = voiceRecordMaxLength;
    }

    // Reflective over all fields, so two states that merges have brought to the same values
    // compare equal only if their additionalProperties maps also match.
    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    // merge and the setters change the fields this hash reads, so an instance changed while used
    // as a HashMap key or held in a HashSet can no longer be found there.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Live map, not a copy; merge neither reads nor adds to it.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Each unrecognised key that Jackson reads lands here, and a repeated key overwrites the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // copies the non-null values of the given state into this one
    public void merge(DeviceState deviceState) {
        // Only the eleven fields assigned in these lines are merged, each on its own. bdg_p1 to
        // bdg_p3, eco_temperature, comfort_temperature, open_window_setting, key_lock, schedule,
        // mode, temperature, slat and additionalProperties keep this object's values whatever the
        // argument holds. The argument must not be null, since its first getter call would then
        // throw a NullPointerException. It is only read, never changed.
        this.onoff = deviceState.getOnoff() == null ? onoff : deviceState.getOnoff();
        // A null from the argument keeps the current value, so merge cannot clear a field. With
        // this state at onoff 1 and level 40, and an argument carrying onoff 0 and level null, the
        // result is onoff 0 and level 40.
        this.level = deviceState.getLevel() == null ? level : deviceState.getLevel();
        this.powerLevel = deviceState.getPowerLevel() == null ? powerLevel : deviceState.getPowerLevel();
        this.cumulatedPower = deviceState.getCumulatedPower() == null ? cumulatedPower : deviceState.getCumulatedPower();
        this.temperatureUnit = deviceState.getTemperatureUnit() == null ? temperatureUnit : deviceState.getTemperatureUnit();
        this.humidity = deviceState.getHumidity() == null ? humidity : deviceState.getHumidity();
        this.zoomLevel = deviceState.getZoomLevel() == null ? zoomLevel : deviceState.getZoomLevel();
        this.zoomLevelMax = deviceState.getZoomLevelMax() == null ? zoomLevelMax : deviceState.getZoomLevelMax();
        this.panTilt = deviceState.getPanTilt() == null ? panTilt : deviceState.getPanTilt();
        this.recordMaxLength = deviceState.getRecordMaxLength() == null ? recordMaxLength : deviceState.getRecordMaxLength();
        this.voiceRecordMaxLength = deviceState.getVoiceRecordMaxLength() == null ? voiceRecordMaxLength : deviceState.getVoiceRecordMaxLength();
    }
}
