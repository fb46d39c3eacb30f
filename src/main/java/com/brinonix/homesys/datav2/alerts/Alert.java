/*
 * Maps one alert from JSON with Jackson and lets it be cached as an Item. Its id is the alert id,
 * its key prefix is "alert" and its parent list class is Alerts. JSON keys without a matching
 * field are kept in a map and written back on serialization, and null fields are left out of the
 * output. It also turns the triggering sensor type and a recipient type into picto names.
 */
package com.brinonix.homesys.datav2.alerts;

import com.brinonix.homesys.datav2.Item;
import com.brinonix.homesys.datav2.videos.Video;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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
 * The property order below fixes the field order in the serialized JSON.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
    "alert_id",
    "isNew",
    "triggeredSensorType",
    "alertTimeString",
    "triggeredSensorId",
    "canceledByDeviceId",
    "recipients",
    "alertTime",
    "isCanceled",
    "alertDescription",
    "canceledByDeviceStr",
    "videos"
})
public class Alert extends Item<Alerts> {

    // Filled from the JSON key "alert_id". This is also the id the cache manager compares and puts
    // into keys.
    @JsonProperty("alert_id")
    private String alertId;
    @JsonProperty("isNew")
    private Boolean isNew;
    @JsonProperty("triggeredSensorType")
    private String triggeredSensorType;
    @JsonProperty("alertTimeString")
    private String alertTimeString;
    @JsonProperty("triggeredSensorId")
    private Integer triggeredSensorId;
    @JsonProperty("canceledByDeviceId")
    private Integer canceledByDeviceId;
    // Starts as an empty list, so it stays non-null unless a caller sets null.
    @JsonProperty("recipients")
    private List<Recipient> recipients = new ArrayList<Recipient>();
    @JsonProperty("alertTime")
    private Integer alertTime;
    @JsonProperty("isCanceled")
    private Boolean isCanceled;
    @JsonProperty("alertDescription")
    private String alertDescription;
    @JsonProperty("canceledByDeviceStr")
    private String canceledByDeviceStr;
    @JsonProperty("videos")
    private List<Video> videos = new ArrayList<Video>();
    // Holds JSON properties that have no declared field. The any getter and any setter below
    // handle it.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Maps a recipient type name to its picto name; getPictoRecipientValue looks the constants up
    // by name.
    public enum ALERT_PICTO_RECIPIENT_ENUM {

        SMS("picto_alert_sms"),
        EMAIL("picto_alert_email"),
        OUTCALL("picto_alert_outcall");

        private String pictoValue;

        public String getPictoValue() {
            return pictoValue;
        }

        ALERT_PICTO_RECIPIENT_ENUM(String pictoValue) {
            this.pictoValue = pictoValue;
        }
    }

    // Any type containing "BRIDGE" is first reduced to "BRIDGE" and so gets "picto_repeater".
    // Unlisted types fall to "picto_gateway". A null type throws NullPointerException at the
    // contains call.
    private String getAlertPictoName(String triggerSensorType) {
        if (triggerSensorType.contains("BRIDGE")) {
            triggerSensorType = "BRIDGE";
        }
        switch (triggerSensorType) {
            case "WEB":
                return "picto_phone";

            case "WALL_SWITCH":
                return "picto_switch";

            case "SHUTTER_SWITCH":
                return "picto_window";

            case "DISCONNECTED_GATEWAY":
                return "picto_centrale";

            case "LED_BULB":
                return "picto_led_bulb_on";
            case "ON_OFF_PLUG":
                return "picto_plug_on";
            case "TILT_DETECTOR":
            // Cases without a return fall through, so grouped types share the next picto.
            case "VIBRATION_DETECTOR":
                return "picto_sa202";
            case "TEMP_HUM_SENSOR":
                return "picto_temperature";

            case "FLOOD":
                return "picto_flood";

            case "SMOKE":
                return "picto_smoke_sensor";

            case "SIREN":
            case "VOICE_SIREN":
                return "picto_siren";

            case "SOLAR_SIREN":
                return "picto_solar_siren";

            case "REMOTE":
                return "picto_remote_control";

            case "KEYPAD":
                return "picto_keypad";

            case "REPEATER":
            case "BRIDGE":
            case "AC_POWER_ON":
            case "AC_POWER_OFF":
                return "picto_repeater";

            case "MAGNETIC_UP":
                return "picto_door_magnetic_up_sensor";

            case "MAGNETIC":
                return "picto_door_magnetic_sensor";

            case "MAGNETIC_BT":
                return "picto_door_magnetic_bt_sensor";

            case "WARN_MAGNETIC":
                return "picto_door_magnetic_temp_sensor";

            case "MAGNETIC801":
                return "picto_m801";

            case "WARN_MAGNETIC801":
                return "picto_m801_alert";


            case "PIR_TEMP_DETECTOR":
                return "picto_pir_temp_sensor";

            case "HEATER_CONTROL":
                return "picto_sa822";

            case "PIR_DETECTOR":
                return "picto_pir_sensor";

            case "PIR_DETECTOR818":
                return "picto_pir_sensor818";

            case "PIR_DETECTOR819":
                return "picto_pir_sensor819";

            case "CAMERA":
                return "picto_camera2";

            case "MAGNETICT":
                return "picto_tsm04";

            case "WARN_MAGNETICT":
                return "picto_tsm04_alert";

            case "SLIGHT":
                return "picto_eth405";

            default:
                return "picto_gateway";
        }
    }

    // Requires triggeredSensorType to be set, since the lookup calls contains on it.
    public String getPictoValue() {
        return getAlertPictoName(getTriggeredSensorType());
    }
    // valueOf matches the exact constant name, so only "SMS", "EMAIL" and "OUTCALL" work. Other
    // strings throw IllegalArgumentException, and null throws NullPointerException.
    public String getPictoRecipientValue(String type) {
        return ALERT_PICTO_RECIPIENT_ENUM.valueOf(type).getPictoValue();

    }

    @JsonProperty("alert_id")
    public String getAlertId() {
        return alertId;
    }

    @JsonProperty("alert_id")
    public void setAlertId(String alertId) {
        this.alertId = alertId;
    }

    @JsonProperty("isNew")
    public Boolean getIsNew() {
        return isNew;
    }

    @JsonProperty("isNew")
    public void setIsNew(Boolean isNew) {
        this.isNew = isNew;
    }

    @JsonProperty("triggeredSensorType")
    public String getTriggeredSensorType() {
        return triggeredSensorType;
    }

    @JsonProperty("triggeredSensorType")
    public void setTriggeredSensorType(String triggeredSensorType) {
        this.triggeredSensorType = triggeredSensorType;
    }

    @JsonProperty("alertTimeString")
    public String getAlertTimeString() {
        return alertTimeString;
    }

    @JsonProperty("alertTimeString")
    public void setAlertTimeString(String alertTimeString) {
        this.alertTimeString = alertTimeString;
    }

    @JsonProperty("triggeredSensorId")
    public Integer getTriggeredSensorId() {
        return triggeredSensorId;
    }

    @JsonProperty("triggeredSensorId")
    public void setTriggeredSensorId(Integer triggeredSensorId) {
        this.triggeredSensorId = triggeredSensorId;
    }

    @JsonProperty("canceledByDeviceId")
    public Integer getCanceledByDeviceId() {
        return canceledByDeviceId;
    }

    @JsonProperty("canceledByDeviceId")
    public void setCanceledByDeviceId(Integer canceledByDeviceId) {
        this.canceledByDeviceId = canceledByDeviceId;
    }

    @JsonProperty("recipients")
    public List<Recipient> getRecipients() {
        return recipients;
    }

    @JsonProperty("recipients")
    public void setRecipients(List<Recipient> recipients) {
        this.recipients = recipients;
    }

    @JsonProperty("alertTime")
    public Integer getAlertTime() {
        return alertTime;
    }

    @JsonProperty("alertTime")
    public void setAlertTime(Integer alertTime) {
        this.alertTime = alertTime;
    }

    @JsonProperty("isCanceled")
    public Boolean getIsCanceled() {
        return isCanceled;
    }

    @JsonProperty("isCanceled")
    public void setIsCanceled(Boolean isCanceled) {
        this.isCanceled = isCanceled;
    }

    @JsonProperty("alertDescription")
    public String getAlertDescription() {
        return alertDescription;
    }

    @JsonProperty("alertDescription")
    public void setAlertDescription(String alertDescription) {
        this.alertDescription = alertDescription;
    }

    @JsonProperty("canceledByDeviceStr")
    public String getCanceledByDeviceStr() {
        return canceledByDeviceStr;
    }

    @JsonProperty("canceledByDeviceStr")
    public void setCanceledByDeviceStr(String canceledByDeviceStr) {
        this.canceledByDeviceStr = canceledByDeviceStr;
    }

    @JsonProperty("videos")
    public List<Video> getVideos() {
        return videos;
    }

    @JsonProperty("videos")
    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    // Compares every non-static, non-transient field by reflection, including both lists and the
    // extra properties map.
    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    // Built by reflection over the same fields, so it agrees with equals.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Returns the live map, so changes made by callers show up in serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // The cache manager calls equals on this value when saving, so an alert saved through it needs
    // a non-null alertId.
    @Override
    public String getId() {
        return getAlertId();
    }

    @Override
    public Class<Alerts> getParentClass() {
        return Alerts.class;
    }

    // Item cache keys become "alert-abc" for id "abc", and the parent list key becomes "alerts".
    @Override
    public String getKeyName() {
        return "alert";
    }
}
