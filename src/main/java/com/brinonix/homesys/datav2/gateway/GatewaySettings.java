/*
 * Holds the user-editable settings of a gateway as read from and written to JSON: name, alarm
 * mode, timers, siren and scrambling switches, schedules, time zone, and the alert phone and email
 * lists. merge folds a partial settings object into this one field by field, keeping the current
 * value wherever the incoming one is null, so a sparse update can be applied onto a full copy. The
 * nested enums list values for the matching fields, each exposed through getValue. The fields
 * themselves hold raw Strings and Integers, so JSON outside those sets is kept as received.
 */
package com.brinonix.homesys.datav2.gateway;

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
 * Keys are written in this order and null fields are skipped, so a settings object carrying only
 * alarm_mode serializes to that single key plus any additional properties.
 */
@JsonPropertyOrder({
        "gateway_name",
        "alarm_mode",
        "activation_timer",
        "alert_timer",
        "play_alert_siren_sound_partarm1",
        "play_alert_siren_sound_partarm2",
        "alert_on_scrambling",
        "security_schedule",
        "automation_schedule",
        "timezone",
        "alert_phones",
        "alert_emails"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class GatewaySettings {

    @JsonProperty("gateway_name")
    private String gatewayName;
    // A plain String, so any text in alarm_mode is stored; ALARM_MODE_ENUM below lists the values
    // its getValue returns.
    @JsonProperty("alarm_mode")
    private String alarmMode;
    // Both timers are Integers; ACTIVATION_TIMER_ENUM and ALERT_TIMER_ENUM give 10 to 60 in steps
    // of 10, but no range check happens here.
    @JsonProperty("activation_timer")
    private Integer activationTimer;
    @JsonProperty("alert_timer")
    private Integer alertTimer;
    // The switch fields are Integer codes; their enums map DISABLED to 0 and the other constant to
    // 1.
    @JsonProperty("play_alert_siren_sound_partarm1")
    private Integer playAlertSirenSoundPartarm1;
    @JsonProperty("play_alert_siren_sound_partarm2")
    private Integer playAlertSirenSoundPartarm2;
    @JsonProperty("alert_on_scrambling")
    private Integer alertOnScrambling;
    @JsonProperty("security_schedule")
    private Integer securitySchedule;
    @JsonProperty("automation_schedule")
    private Integer automationSchedule;
    @JsonProperty("timezone")
    private String timezone;
    // Left null rather than initialised, so an absent list is omitted when writing and is skipped
    // by merge.
    @JsonProperty("alert_phones")
    private List<AlertPhone> alertPhones;
    @JsonProperty("alert_emails")
    private List<AlertEmail> alertEmails;
    // Unknown JSON keys go here; merge does not touch this map.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The gatewayName
     */
    @JsonProperty("gateway_name")
    public String getGatewayName() {
        return gatewayName;
    }

    /**
     * @param gatewayName
     * The gateway_name
     */
    @JsonProperty("gateway_name")
    public void setGatewayName(String gatewayName) {
        this.gatewayName = gatewayName;
    }

    /**
     * @return The alarmMode
     */
    @JsonProperty("alarm_mode")
    public String getAlarmMode() {
        return alarmMode;
    }

    /**
     * @param alarmMode
     * The alarm_mode
     */
    @JsonProperty("alarm_mode")
    public void setAlarmMode(String alarmMode) {
        this.alarmMode = alarmMode;
    }

    /**
     * @return The activationTimer
     */
    @JsonProperty("activation_timer")
    public Integer getActivationTimer() {
        return activationTimer;
    }

    /**
     * @param activationTimer
     * The activation_timer
     */
    @JsonProperty("activation_timer")
    public void setActivationTimer(Integer activationTimer) {
        this.activationTimer = activationTimer;
    }

    /**
     * @return The alertTimer
     */
    @JsonProperty("alert_timer")
    public Integer getAlertTimer() {
        return alertTimer;
    }

    /**
     * @param alertTimer
     * The alert_timer
     */
    @JsonProperty("alert_timer")
    public void setAlertTimer(Integer alertTimer) {
        this.alertTimer = alertTimer;
    }

    /**
     * @return The playAlertSirenSoundPartarm1
     */
    @JsonProperty("play_alert_siren_sound_partarm1")
    public Integer getPlayAlertSirenSoundPartarm1() {
        return playAlertSirenSoundPartarm1;
    }

    /**
     * @param playAlertSirenSoundPartarm1
     * The play_alert_siren_sound_partarm1
     */
    @JsonProperty("play_alert_siren_sound_partarm1")
    public void setPlayAlertSirenSoundPartarm1(Integer playAlertSirenSoundPartarm1) {
        this.playAlertSirenSoundPartarm1 = playAlertSirenSoundPartarm1;
    }

    /**
     * @return The playAlertSirenSoundPartarm2
     */
    @JsonProperty("play_alert_siren_sound_partarm2")
    public Integer getPlayAlertSirenSoundPartarm2() {
        return playAlertSirenSoundPartarm2;
    }

    /**
     * @param playAlertSirenSoundPartarm2
     * The play_alert_siren_sound_partarm2
     */
    @JsonProperty("play_alert_siren_sound_partarm2")
    public void setPlayAlertSirenSoundPartarm2(Integer playAlertSirenSoundPartarm2) {
        this.playAlertSirenSoundPartarm2 = playAlertSirenSoundPartarm2;
    }

    /**
     * @return The alertOnScrambling
     */
    @JsonProperty("alert_on_scrambling")
    public Integer getAlertOnScrambling() {
        return alertOnScrambling;
    }

    /**
     * @param alertOnScrambling
     * The alert_on_scrambling
     */
    @JsonProperty("alert_on_scrambling")
    public void setAlertOnScrambling(Integer alertOnScrambling) {
        this.alertOnScrambling = alertOnScrambling;
    }

    /**
     * @return The securitySchedule
     */
    @JsonProperty("security_schedule")
    public Integer getSecuritySchedule() {
        return securitySchedule;
    }

    /**
     * @param securitySchedule
     * The security_schedule
     */
    @JsonProperty("security_schedule")
    public void setSecuritySchedule(Integer securitySchedule) {
        this.securitySchedule = securitySchedule;
    }

    /**
     * @return The automationSchedule
     */
    @JsonProperty("automation_schedule")
    public Integer getAutomationSchedule() {
        return automationSchedule;
    }

    /**
     * @param automationSchedule
     * The automation_schedule
     */
    @JsonProperty("automation_schedule")
    public void setAutomationSchedule(Integer automationSchedule) {
        this.automationSchedule = automationSchedule;
    }

    /**
     * @return The timezone
     */
    @JsonProperty("timezone")
    public String getTimezone() {
        return timezone;
    }

    /**
     * @param timezone
     * The timezone
     */
    @JsonProperty("timezone")
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    /**
     * @return The alertPhones
     */
    @JsonProperty("alert_phones")
    public List<AlertPhone> getAlertPhones() {
        // Null unless set, unlike the usb_ports list of a gateway, so callers check before
        // iterating.
        return alertPhones;
    }

    /**
     * @param alertPhones
     * The alert_phones
     */
    @JsonProperty("alert_phones")
    public void setAlertPhones(List<AlertPhone> alertPhones) {
        this.alertPhones = alertPhones;
    }

    /**
     * @return The alertEmails
     */
    @JsonProperty("alert_emails")
    public List<AlertEmail> getAlertEmails() {
        return alertEmails;
    }

    /**
     * @param alertEmails
     * The alert_emails
     */
    @JsonProperty("alert_emails")
    public void setAlertEmails(List<AlertEmail> alertEmails) {
        this.alertEmails = alertEmails;
    }

    @Override
    public boolean equals(Object that)
    {
        // Reflection compares every non-transient field, including both lists and
        // additionalProperties, so list order and unknown keys both count.
        return EqualsBuilder.reflectionEquals(this, that);
    }

    @Override
    public int hashCode()
    {
        // Hashes the same fields that equals compares, so equal settings hash equal.
        return HashCodeBuilder.reflectionHashCode(this);
    }

    /* Miscellanenous java data */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the earlier value.
        this.additionalProperties.put(name, value);
    }

    /**
     * Copies every non-null value of the given settings into this object.
     * @param incomingProperties
     * The settings to merge in
     */
    public void merge(GatewaySettings incomingProperties) {
        // Each assignment keeps the current value when the incoming getter returns null and takes
        // the incoming value otherwise. With alarmMode "ARM" here, an incoming null leaves "ARM"
        // and an incoming "DISARM" replaces it. Merge cannot clear a field back to null, and a
        // null incomingProperties throws NullPointerException on the first getter call.
        this.gatewayName = incomingProperties.getGatewayName() == null ? gatewayName : incomingProperties.getGatewayName();
        this.alarmMode = incomingProperties.getAlarmMode() == null ? alarmMode : incomingProperties.getAlarmMode();
        // Integers follow the same null test, and an incoming 0 is not null, so it overwrites:
        // activationTimer 30 merged with 0 becomes 0.
        this.activationTimer = incomingProperties.getActivationTimer() == null ? activationTimer :
                incomingProperties.getActivationTimer();
        this.alertTimer = incomingProperties.getAlertTimer() == null ? alertTimer :
                incomingProperties.getAlertTimer();
        this.playAlertSirenSoundPartarm1 = incomingProperties.getPlayAlertSirenSoundPartarm1() == null ? playAlertSirenSoundPartarm1 :
                incomingProperties.getPlayAlertSirenSoundPartarm1();
        this.playAlertSirenSoundPartarm2 = incomingProperties.getPlayAlertSirenSoundPartarm2() == null ? playAlertSirenSoundPartarm2 :
                incomingProperties.getPlayAlertSirenSoundPartarm2();

        // The switches follow the same rule, so a 0 sent to disable one is applied rather than
        // ignored.
        this.alertOnScrambling = incomingProperties.getAlertOnScrambling() == null ? alertOnScrambling :
                incomingProperties.getAlertOnScrambling();
        this.securitySchedule = incomingProperties.getSecuritySchedule() == null ? securitySchedule :
                incomingProperties.getSecuritySchedule();
        this.automationSchedule = incomingProperties.getAutomationSchedule() == null ? automationSchedule :
                incomingProperties.getAutomationSchedule();
        // This timezone string is separate from the timezone_dif string of a gateway; merge treats
        // it like any other field.
        this.timezone = incomingProperties.getTimezone() == null ? timezone :
                incomingProperties.getTimezone();
        // Lists are taken by reference, not merged item by item, so both objects then share one
        // list. A fresh GatewaySettings holds null lists, so merging one that never set them keeps
        // this object's phones and emails.
        this.alertPhones = incomingProperties.getAlertPhones() == null ? alertPhones :
                incomingProperties.getAlertPhones();
        // additionalProperties is not merged, so the unknown keys of the incoming object are not
        // carried over.
        this.alertEmails = incomingProperties.getAlertEmails() == null ? alertEmails :
                incomingProperties.getAlertEmails();
    }

    // Each constant's value string equals its name, so getValue and name() give the same text.
    public enum ALARM_MODE_ENUM {

        ARM("ARM"),
        DISARM("DISARM"),
        PARTARM1("PARTARM1"),
        PARTARM2("PARTARM2"),
        TEST_MODE("TEST_MODE");

        private String value;
        public String getValue() { return value; }

        private ALARM_MODE_ENUM(String value) {
            this.value = value;
        }
    };

    // Constant _N carries the integer N, from 10 to 60; finding a constant by value means scanning
    // values(), since no reverse lookup exists here.
    public enum ACTIVATION_TIMER_ENUM {

        _10(10),
        _20(20),
        _30(30),
        _40(40),
        _50(50),
        _60(60);

        private Integer value;
        public Integer getValue() { return value; }

        private ACTIVATION_TIMER_ENUM(Integer value) {
            this.value = value;
        }
    };

    // The same six values as the activation timer, held in a separate type for the alert_timer
    // field.
    public enum ALERT_TIMER_ENUM {

        _10(10),
        _20(20),
        _30(30),
        _40(40),
        _50(50),
        _60(60);

        private Integer value;
        public Integer getValue() { return value; }

        private ALERT_TIMER_ENUM(Integer value) {
            this.value = value;
        }
    };

    // Shares its two codes with the PARTARM2 enum below; to compare a field with a constant,
    // compare the Integer with getValue() using equals rather than ==.
    public enum PLAY_ALERT_SIREN_SOUND_PARTARM1_ENUM {

        DISABLED(0),
        IMMEDIATLY_PLAYED(1);

        private Integer value;
        public Integer getValue() { return value; }

        private PLAY_ALERT_SIREN_SOUND_PARTARM1_ENUM(Integer value) {
            this.value = value;
        }
    };

    public enum PLAY_ALERT_SIREN_SOUND_PARTARM2_ENUM {

        DISABLED(0),
        IMMEDIATLY_PLAYED(1);

        private Integer value;
        public Integer getValue() { return value; }

        private PLAY_ALERT_SIREN_SOUND_PARTARM2_ENUM(Integer value) {
            this.value = value;
        }
    };

    // This enum and the two after it each pair DISABLED with 0 and ACTIVATED with 1 for the field
    // of the same name.
    public enum ALERT_ON_SCRAMBLING_ENUM {

        DISABLED(0),
        ACTIVATED(1);

        private Integer value;
        public Integer getValue() { return value; }

        private ALERT_ON_SCRAMBLING_ENUM(Integer value) {
            this.value = value;
        }
    };

    public enum SECURITY_SCHEDULE_ENUM {

        DISABLED(0),
        ACTIVATED(1);

        private Integer value;
        public Integer getValue() { return value; }

        private SECURITY_SCHEDULE_ENUM(Integer value) {
            this.value = value;
        }
    };

    public enum AUTOMATION_SCHEDULE_ENUM {

        DISABLED(0),
        ACTIVATED(1);

        private Integer value;
        public Integer getValue() { return value; }

        private AUTOMATION_SCHEDULE_ENUM(Integer value) {
            this.value = value;
        }
    };
}
