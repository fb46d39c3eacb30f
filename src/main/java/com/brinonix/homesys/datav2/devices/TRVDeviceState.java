/*
 * A flat JSON record of a device's optional readings and settings: on/off, level, eco and comfort
 * temperatures, window and key-lock settings, mode, schedule, power, temperature, humidity, zoom,
 * pan/tilt and record lengths. Every field is a boxed or String value, so a key missing from the
 * JSON stays null and NON_NULL leaves it out on output. merge folds a partial update into an
 * existing state field by field, but only for part of the fields. equals and hashCode both reflect
 * over every instance field, including the map of unrecognised keys.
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
 * This fixes the order of keys on output. Keys not listed here and not mapped to a field end up in
 * additionalProperties.
 */
@JsonPropertyOrder({ "onoff", "level", "power_level", "eco_temperature", "comfort_temperature", "open_window_setting", "key_lock", "mode", "schedule", "cumulated_power", "temperature", "temperature_unit", "humidity", "zoom_level", "zoom_level_max", "pan_tilt", "record_max_length", "voice_record_max_length" })
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class TRVDeviceState {

    // Integer rather than int, so an absent value (null) can be told apart from 0.
    @JsonProperty("onoff")
    private Integer onoff;
    @JsonProperty("level")
    private Integer level;
    // Temperatures are kept as the JSON text, and nothing in this class parses them as numbers.
    @JsonProperty("eco_temperature")
    private String eco_temperature;
    @JsonProperty("comfort_temperature")
    private String comfort_temperature;
    @JsonProperty("open_window_setting")
    private Integer open_window_setting;
    @JsonProperty("key_lock")
    private Integer key_lock;
    @JsonProperty("schedule")
    private String schedule;
    @JsonProperty("mode")
    private String mode;
    @JsonProperty("cumulated_power")
    private Integer cumulatedPower;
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
    @JsonProperty("power_level")
    private Integer powerLevel;
    @JsonProperty("record_max_length")
    private Integer recordMaxLength;
    @JsonProperty("voice_record_max_length")
    private Integer voiceRecordMaxLength;
    // The any-setter fills this map with unmatched keys and the any-getter writes them back out.
    // Being a field, it also takes part in equals and hashCode.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("onoff")
    public Integer getOnoff() {
        return onoff;
    }

    @JsonProperty("onoff")
    public void setOnoff(Integer state) {
        this.onoff = state;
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
    public String getEco_temperature() {
        return eco_temperature;
    }

    @JsonProperty("eco_temperature")
    public void setEco_temperature(String eco_temperature) {
        this.eco_temperature = eco_temperature;
    }

    @JsonProperty("comfort_temperature")
    public String getComfort_temperature() {
        return comfort_temperature;
    }

    @JsonProperty("comfort_temperature")
    public void setComfort_temperature(String comfort_temperature) {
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
        return this.schedule;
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

    // EqualsBuilder compares each non-static, non-transient field by reflection. Two states that
    // differ only in an unrecognised key are therefore unequal.
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    // Built by reflection over the same fields as equals, so equal states give equal hashes.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A key repeated in the input overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // For each listed field, the incoming value wins only if it is non-null. For example, with
    // this.level 3, an incoming level of null keeps 3, while an incoming 0 sets 0.
    // eco_temperature, comfort_temperature, open_window_setting, key_lock, schedule, mode,
    // temperature and additionalProperties are not touched here. A null argument throws
    // NullPointerException on the first getter call.
    public void merge(TRVDeviceState state) {
        this.onoff = (state.getOnoff() == null) ? this.onoff : state.getOnoff();
        this.level = (state.getLevel() == null) ? this.level : state.getLevel();
        this.powerLevel = (state.getPowerLevel() == null) ? this.powerLevel : state.getPowerLevel();
        this.cumulatedPower = (state.getCumulatedPower() == null) ? this.cumulatedPower : state.getCumulatedPower();
        this.temperatureUnit = (state.getTemperatureUnit() == null) ? this.temperatureUnit : state.getTemperatureUnit();
        this.humidity = (state.getHumidity() == null) ? this.humidity : state.getHumidity();
        this.zoomLevel = (state.getZoomLevel() == null) ? this.zoomLevel : state.getZoomLevel();
        this.zoomLevelMax = (state.getZoomLevelMax() == null) ? this.zoomLevelMax : state.getZoomLevelMax();
        this.panTilt = (state.getPanTilt() == null) ? this.panTilt : state.getPanTilt();
        this.recordMaxLength = (state.getRecordMaxLength() == null) ? this.recordMaxLength : state.getRecordMaxLength();
        this.voiceRecordMaxLength = (state.getVoiceRecordMaxLength() == null) ? this.voiceRecordMaxLength : state.getVoiceRecordMaxLength();
    }
}
