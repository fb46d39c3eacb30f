/*
 * Maps one scheduled automation event to and from JSON and fits it into the generic item framework
 * as a member of Schedules. Jackson fills the scalar fields from snake_case keys and builds the
 * nested date key into a Date object. Unknown keys collect in additionalProperties and are written
 * back out. The three overrides at the end give the Item base class the identifying value, the
 * owning list type and the key name. Numeric codes such as alarm mode and recurrence stay as raw
 * boxed Integers with no checks.
 */
package com.brinonix.homesys.datav2.schedule_automation;

import com.brinonix.homesys.datav2.Item;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fixes the write order of keys. NON_NULL inclusion drops any field still null, so a schedule read
 * from JSON that had no scene_name writes no scene_name key.
 */
@JsonPropertyOrder({
    "event_id",
    "description",
    "date",
    "alarm_mode",
    "sound_on_mode_change",
    "recurrence",
    "weekdays",
    "exception",
    "scene_id",
    "scene_name",
    "in_progress"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)

public class Schedule extends Item<Schedules> {

    // Boxed Integer, so a missing event_id stays null instead of becoming 0. This value also
    // serves as the item id through getId.
    @JsonProperty("event_id")
    private Integer EventId;
    @JsonProperty("description")
    private String description;
    // Nested object: the JSON date value is read into a Date, and that Date's own unknown keys
    // stay inside it, not in this class's map.
    @JsonProperty("date")
    private Date date;
    // alarm_mode, sound_on_mode_change, recurrence, exception and in_progress are stored as given;
    // this class never interprets their values.
    @JsonProperty("alarm_mode")
    private Integer AlarmMode;
    @JsonProperty("sound_on_mode_change")
    private Integer SoundOnModeChange;
    @JsonProperty("recurrence")
    private Integer recurrence;
    // weekdays is kept as one raw string and is not split into days here.
    @JsonProperty("weekdays")
    private String weekdays;
    @JsonProperty("exception")
    private Integer exception;
    @JsonProperty("scene_id")
    private Integer SceneId;
    @JsonProperty("scene_name")
    private String SceneName;
    @JsonProperty("in_progress")
    private Integer InProgress;
    // Holds keys that match no annotated property. The map itself is hidden from output, but the
    // any-getter emits its entries as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The EventId
     */
    @JsonProperty("event_id")
    public Integer getEventId() {
        return EventId;
    }

    /**
     * @param eventId The EventId
     */
    @JsonProperty("event_id")
    public void setEventId(Integer eventId) {
        this.EventId = eventId;
    }

    /**
     * @return The description
     */
    @JsonProperty("description")
    public String getDescription() {
        return description;
    }

    /**
     * @param description The description
     */
    @JsonProperty("description")
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @return The date
     */
    @JsonProperty("date")
    public Date getDate() {
        return date;
    }

    /**
     * @param date The date
     */
    @JsonProperty("date")
    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * @return The AlarmMode
     */
    @JsonProperty("alarm_mode")
    public Integer getAlarmMode() {
        return AlarmMode;
    }

    /**
     * @param alarmMode The alarm_mode
     */
    @JsonProperty("alarm_mode")
    public void setAlarmMode(Integer alarmMode) {
        this.AlarmMode = alarmMode;
    }

    /**
     * @return The SoundOnModeChange
     */
    @JsonProperty("sound_on_mode_change")
    public Integer getSoundOnModeChange() {
        return SoundOnModeChange;
    }

    /**
     * @param soundOnModeChange The sound_on_mode_change
     */
    @JsonProperty("sound_on_mode_change")
    public void setSoundOnModeChange(Integer soundOnModeChange) {
        this.SoundOnModeChange = soundOnModeChange;
    }

    /**
     * @return The recurrence
     */
    @JsonProperty("recurrence")
    public Integer getRecurrence() {
        return recurrence;
    }

    /**
     * @param recurrence The recurrence
     */
    @JsonProperty("recurrence")
    public void setRecurrence(Integer recurrence) {
        this.recurrence = recurrence;
    }

    /**
     * @return The weekdays
     */
    @JsonProperty("weekdays")
    public String getWeekdays() {
        return weekdays;
    }

    /**
     * @param weekdays The weekdays
     */
    @JsonProperty("weekdays")
    public void setWeekdays(String weekdays) {
        this.weekdays = weekdays;
    }

    /**
     * @return The exception
     */
    @JsonProperty("exception")
    public Integer getException() {
        return exception;
    }

    /**
     * @param exception The exception
     */
    @JsonProperty("exception")
    public void setException(Integer exception) {
        this.exception = exception;
    }

    /**
     * @return The SceneId
     */
    @JsonProperty("scene_id")
    public Integer getSceneId() {
        return SceneId;
    }

    /**
     * @param SceneId The scene_id
     */
    @JsonProperty("scene_id")
    public void setSceneId(Integer SceneId) {
        this.SceneId = SceneId;
    }

    /**
     * @return The SceneName
     */
    @JsonProperty("scene_name")
    public String getSceneName() {
        return SceneName;
    }

    /**
     * @param SceneName The scene_name
     */
    @JsonProperty("scene_name")
    public void setSceneName(String SceneName) {
        this.SceneName = SceneName;
    }

    /**
     * @return The inprogress
     */
    @JsonProperty("in_progress")
    public Integer getInprogress() {
        return InProgress;
    }

    /**
     * @param inprogress The in_progress
     */
    @JsonProperty("in_progress")
    public void setInprogress(Integer inprogress) {
        this.InProgress = inprogress;
    }

    // Returns the live map, so edits made through it appear in later output.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Called once per unrecognised key; for a repeated key the latest value wins.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Delegates to getEventId, so the id and event_id always agree and setEventId changes both. A
    // schedule without event_id has a null id.
    @Override
    public Integer getId() {
        return getEventId();
    }

    // Tells the item framework that Schedules is the list type owning schedules.
    @Override
    public Class<Schedules> getParentClass() {
        return Schedules.class;
    }

    // Returns the fixed key name "Schedule", with a capital S, on every call.
    @Override
    public String getKeyName() {
        return "Schedule";
    }


}
