/*
 * Models one device record read from and written to JSON with Jackson, and derives an Android
 * drawable id and a display label from it. Each field is bound to a snake_case key, and keys with
 * no field go to a side map, so a read-then-write keeps them. getPictoResId handles the types
 * whose icon follows live data (shutter level, on/off flag, battery level, curtain type) and hands
 * the rest to get_device_picto, which picks a normal or alert picto from the type string and
 * connection status. get_device_title maps the same strings to labels, and the Item overrides
 * report the id, parent class and key name.
 */
package com.brinonix.homesys.datav2.devices;

import com.brinonix.homesys.R;
import com.brinonix.homesys.datav2.Item;
import com.brinonix.homesys.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Fixes the order of keys when serializing; with NON_NULL inclusion, any field left null is
 * dropped from the output instead of being written as null.
 */
@JsonPropertyOrder({
        "device_id",
        "device_model",
        "device_type",
        "device_categories",
        "device_status",
        "device_status_desc",
        "device_status_long_desc",
        "battery",
        "signal",
        "device_state",
        "device_commands",
        "device_settings"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Device extends Item<Devices> {

    // Log tag used by the shutter-level debug line in getPictoResId.
    private final static String TAG = Device.class.getSimpleName();

    @JsonProperty("device_id")
    private Integer deviceId;
    @JsonProperty("device_model")
    private String device_model;
    @JsonProperty("device_type")
    private String deviceType;
    // Starts as an empty list, as does device_commands, so the getter returns a list even when the
    // payload lacks the key; a setter call with null replaces it with null.
    @JsonProperty("device_categories")
    private List<String> deviceCategories = new ArrayList<String>();
    // Connection status compared with DEVICE_STATUS_ENUM; getPictoResId unboxes it on every call,
    // so a null status throws NullPointerException there.
    @JsonProperty("device_status")
    private Integer deviceStatus;
    @JsonProperty("device_status_desc")
    private String deviceStatusDesc;
    @JsonProperty("device_status_long_desc")
    private String deviceStatusLongDesc;
    // Read by getPictoResId for repeater, bridge and IR controller types, which therefore need it
    // non-null.
    @JsonProperty("battery")
    private Battery battery;
    @JsonProperty("signal")
    private Signal signal;
    // Source of the shutter level and the on/off flag that getPictoResId reads for shutters,
    // plugs, bulbs and dimmers while connected; those types need it non-null.
    @JsonProperty("device_state")
    private DeviceState deviceState;
    @JsonProperty("device_commands")
    private List<String> deviceCommands = new ArrayList<String>();
    // Holds the curtain type that picks the shade or blind picto; curtain switches need both this
    // object and its curtain type non-null.
    @JsonProperty("device_settings")
    private DeviceSettings deviceSettings;
    // Collects every JSON key with no matching field through setAdditionalProperty and emits them
    // again through getAdditionalProperties; it is ignored itself so it is not written as a nested
    // object.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();


    // Numeric states of device_status; only DECONNECTED (0) is ever tested, so any other status,
    // including values outside this enum, is treated as connected.
    public enum DEVICE_STATUS_ENUM {

        DECONNECTED(0),
        CONNECTED(1);

        private Integer value;

        public Integer getValue() {
            return this.value;
        }

        private DEVICE_STATUS_ENUM(Integer value) {
            this.value = value;
        }
    }

    // Signal technologies, each carrying its own name as its value.
    public enum SIGNAL_TYPE_ENUM {

        UNET("UNET"),
        ONET("ONET"),
        HNET("HNET"),
        WIFI("WIFI"),
        ETHERNET("ETHERNET"),
        ZIGBEE("ZIGBEE"),
        ZWAVE("ZWAVE"),
        BLUETOOTH("BLUETOOTH");

        private String value;

        public String getValue() {
            return this.value;
        }

        private SIGNAL_TYPE_ENUM(String value) {
            this.value = value;
        }
    }

    // Curtain kinds as numbers; getPictoResId compares the settings curtain type with BLIND (3)
    // and treats every other value, SHADE (2) included, as a shade.
    public enum CURTAIN_TYPE_ENUM {

        SHADE(2),
        BLIND(3);

        private Integer value;

        public Integer getValue() {
            return this.value;
        }

        private CURTAIN_TYPE_ENUM(Integer value) {
            this.value = value;
        }
    }

    // The device_type strings, each value equal to its constant name. The switches below use
    // string literals rather than these constants, so a new type must be added to each switch that
    // should know it.
    public enum DEVICE_TYPE_ENUM {

        PIR_DETECTOR("PIR_DETECTOR"),
        PIR_DETECTOR818("PIR_DETECTOR818"),
        PIR_DETECTOR819("PIR_DETECTOR819"),
        SLIGHT("SLIGHT"),
        HEATER_CONTROL("HEATER_CONTROL"),
        TRV_CONTROL("TRV_CONTROL"),
        PIR_TEMP_DETECTOR("PIR_TEMP_DETECTOR"),
        MAGNETICT("MAGNETICT"),
        MAGNETIC("MAGNETIC"),
        MAGNETIC801("MAGNETIC801"),
        MAGNETIC_BT("MAGNETIC_BT"),
        MAGNETIC_UP("MAGNETIC_UP"),
        KEYPAD("KEYPAD"),
        REMOTE("REMOTE"),
        VOICE_SIREN("VOICE_SIREN"),
        SIREN("SIREN"),
        SOLAR_SIREN("SOLAR_SIREN"),
        WARN_MAGNETICT("WARN_MAGNETICT"),
        SMOKE("SMOKE"),
        FLOOD("FLOOD"),
        ON_OFF_PLUG("ON_OFF_PLUG"),
        DIMMER_SWITCH("DIMMER_SWITCH"),
        TEMP_HUM("TEMP_HUM"),
        SHUTTER_SWITCH("SHUTTER_SWITCH"),
        WALL_SWITCH("WALL_SWITCH"),
        LED_BULB("LED_BULB"),
        POWER_METER("POWER_METER"),
        EMERGENCY("EMERGENCY"),
        MINI_PLUG("MINI_PLUG"),
        IR_CONTROLER("IR_CONTROLER"),
        IN_WALL_SWITCH("IN_WALL_SWITCH"),
        REPEATER("REPEATER"),
        CAMERA("CAMERA"),
        IVR("IVR"),
        CURTAIN_SWITCH("CURTAIN_SWITCH"),
        ALARMBRIDGE("ALARMBRIDGE");

        private String value;

        public String getValue() {
            return this.value;
        }

        private DEVICE_TYPE_ENUM(String value) {
            this.value = value;
        }
    }

    // Maps a device type string to a picto; most types return an _alert variant when device_status
    // is DECONNECTED and the normal one otherwise. Cases that return at once (sirens, EMERGENCY,
    // MINI_PLUG, IR_CONTROLER, IN_WALL_SWITCH, ALARMBRIDGE, MULTISENSOR) never read the status, so
    // they work with a null status. A null type throws NullPointerException from the string
    // switch. Example: "FLOOD" with status 0 gives picto_flood_alert, and with status 1 gives
    // picto_flood.
    public int get_device_picto(String type)
    {
        switch(type)
        {
            case "PIR_DETECTOR":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_pir_sensor_alert;
                else
                    return R.drawable.picto_pir_sensor;

            // Handled here although it is absent from DEVICE_TYPE_ENUM, and get_device_title has
            // no label for it.
            case "MULTISENSOR":
                return R.drawable.picto_sa202;

            case "PIR_DETECTOR818":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_pir_sensor818_alert;
                else
                    return R.drawable.picto_pir_sensor818;

            case "PIR_DETECTOR819":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_pir_sensor819_alert;
                else
                    return R.drawable.picto_pir_sensor819;

            case "PIR_TEMP_DETECTOR":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_pir_temp_sensor_alert;
                else
                    return R.drawable.picto_pir_temp_sensor;

            // WARN_MAGNETICT has no code of its own and falls through to the MAGNETIC pictos.
            case "WARN_MAGNETICT":
            case "MAGNETIC":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_door_magnetic_sensor_alert;
                else
                    return R.drawable.picto_door_magnetic_sensor;

            case "SLIGHT":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_eth405_alert;
                else
                    return R.drawable.picto_eth405;

            case "HEATER_CONTROL":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_sa822_alert;
                else
                    return R.drawable.picto_sa822;

            case "TRV_CONTROL":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_st821_alert;
                else
                    return R.drawable.picto_st821;

            case "MAGNETICT":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_tsm04_alert;
                else
                    return R.drawable.picto_tsm04;

            case "MAGNETIC801":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_m801_alert;
                else
                    return R.drawable.picto_m801;

            case "MAGNETIC_BT":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_door_magnetic_sensor_bt_alert;
                else
                    return R.drawable.picto_door_magnetic_bt_sensor;

            case "MAGNETIC_UP":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_door_magnetic_sensor_up_alert;
                else
                    return R.drawable.picto_door_magnetic_up_sensor;

            case "KEYPAD":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_keypad_alert;
                else
                    return R.drawable.picto_keypad;

            case "REMOTE":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_remote_control_alert;
                else
                    return R.drawable.picto_remote_control;

            // VOICE_SIREN falls through, so both sirens use one picto whatever the status.
            case "VOICE_SIREN":
            case "SIREN":
                return R.drawable.picto_siren;

            case "SOLAR_SIREN":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_solar_siren_alert;
                else
                    return R.drawable.picto_solar_siren;

            case "SMOKE":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_smoke_sensor_alert;
                else
                    return R.drawable.picto_smoke_sensor;

            case "FLOOD":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_flood_alert;
                else
                    return R.drawable.picto_flood;

            case "ON_OFF_PLUG":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_plug_on_alert;
                else
                    return R.drawable.picto_plug_on;

            case "DIMMER_SWITCH":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_dimmer_off_alert;
                else
                    return R.drawable.picto_dimmer_off;

            case "TEMP_HUM":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_temperature_alert;
                else
                    return R.drawable.picto_temperature;

            case "SHUTTER_SWITCH":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_window_alert;
                else
                    return R.drawable.picto_window;

            case "WALL_SWITCH":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_switch_alert;
                else
                    return R.drawable.picto_switch;

            case "LED_BULB":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_led_bulb_on_alert;
                else
                    return R.drawable.picto_led_bulb_on;

            // Shares the plug pictos with ON_OFF_PLUG.
            case "POWER_METER":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_plug_on_alert;
                else
                    return R.drawable.picto_plug_on;

            case "EMERGENCY":
                return R.drawable.picto_emergency;

            case "MINI_PLUG":
                return R.drawable.picto_mini_plug;

            case "IR_CONTROLER":
                return R.drawable.picto_ir_controller;

            case "IN_WALL_SWITCH":
                return R.drawable.picto_in_wall_switch;

            // Never reached from getPictoResId, which handles REPEATER itself in both status
            // branches, so only a direct call gets these pictos.
            case "REPEATER":
            if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                return R.drawable.picto_sa823_alert;
            else
                return R.drawable.picto_sa823;

            case "CAMERA":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_camera2_alert;
                else
                    return R.drawable.picto_camera2;

            case "IVR":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.picto_ivr_alert;
                else
                    return R.drawable.picto_ivr;

            // Likewise never reached from getPictoResId, which sends every type containing
            // "BRIDGE" to its repeater branch.
            case "ALARMBRIDGE":
                    return R.drawable.picto_repeater;

            // Not reached from getPictoResId either; there the curtain type chooses the picto.
            case "CURTAIN_SWITCH":
                if(getDeviceStatus().intValue() == DEVICE_STATUS_ENUM.DECONNECTED.getValue())
                    return R.drawable.pictro_answitch_alert;
                else
                    return R.drawable.pictro_answitch;

            // Any type not listed above falls back to the gateway picto.
            default:
                return R.drawable.picto_gateway;
        }
    }

    // Chooses the picto shown for this device. While connected, shutters, plugs, bulbs, dimmers,
    // repeaters and bridges, IR controllers and curtain switches get an icon from their state,
    // battery or settings, and every other type goes to get_device_picto. While disconnected, only
    // repeaters and bridges, IR controllers and curtain switches keep that treatment, so they
    // never show an alert picto; all other types, shutters and plugs included, get their alert
    // picto from get_device_picto. Requires non-null device_status and device_type.
    public int getPictoResId()
    {
        // Every branch below assigns this, so the 0 is never returned.
        int pictoRess=0;
        // Status 1, or any value other than 0, takes the connected branch.
        if(getDeviceStatus().intValue() != DEVICE_STATUS_ENUM.DECONNECTED.getValue()) {

            if(getDeviceType().equals(DEVICE_TYPE_ENUM.SHUTTER_SWITCH.getValue()))
            {
                // Steps by quarters: 0–24 gives window_0, 25–49 window_25, 50–74 window_50, 75–99
                // window_75, and 100 or more window_100. For example, 60 fails the <25 and <50
                // tests and picks window_50. A negative level fails the first test and lands in
                // the window_25 branch.
                int level_i = getDeviceState().getLevel();
                // Logged before the range checks, so the raw level shows even when it lies outside
                // 0–100.
                Utils.debugger.logDebug(TAG, "shutter level : "+level_i);
                if(level_i>=0 && level_i < 25)
                    pictoRess=R.drawable.picto_window_0;
                else if(level_i < 50)
                    pictoRess=R.drawable.picto_window_25;
                else if(level_i < 75)
                    pictoRess=R.drawable.picto_window_50;
                else if(level_i < 100)
                    pictoRess=R.drawable.picto_window_75;
                else
                    pictoRess=R.drawable.picto_window_100;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.ON_OFF_PLUG.getValue()))
            {
                // The null check runs first so an absent on/off flag shows the off picto instead
                // of failing; only the value 1 counts as on.
                if(getDeviceState().getOnoff() != null && getDeviceState().getOnoff() == 1)
                    pictoRess=R.drawable.picto_plug_on;
                else
                    pictoRess=R.drawable.picto_plug_off;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.LED_BULB.getValue()))
            {
                // Same on/off rule as the plug.
                if(getDeviceState().getOnoff() != null && getDeviceState().getOnoff() == 1)
                    pictoRess=R.drawable.picto_led_bulb_on;
                else
                    pictoRess=R.drawable.picto_led_bulb_off;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.DIMMER_SWITCH.getValue()))
            {
                // Needs both on/off equal to 1 and a level above 0; a dimmer reported on at level
                // 0 shows the off picto.
                if(getDeviceState().getOnoff() != null && getDeviceState().getOnoff() == 1 && getDeviceState().getLevel()>0)
                    pictoRess=R.drawable.picto_dimmer_on;
                else
                    pictoRess=R.drawable.picto_dimmer_off;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.REPEATER.getValue()) || getDeviceType().contains("BRIDGE"))
            {
                // a battery level of 128 or more selects the mains-powered picto
                if(getBattery().getLevel()>=128)
                    pictoRess=R.drawable.picto_repeater_ac;
                else
                    pictoRess=R.drawable.picto_repeater;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.IR_CONTROLER.getValue()))
            {
                // Same mains threshold as the repeater branch above.
                if(getBattery().getLevel()>=128)
                    pictoRess=R.drawable.picto_ir_controller_ac;
                else
                    pictoRess=R.drawable.picto_ir_controller;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue())) {
                // A curtain type equal to BLIND's value 3 gives the blind picto and anything else
                // the shade picto; the _on variant is used whatever the device state.
                pictoRess = (!getDeviceSettings().getCurtain_type().equals(CURTAIN_TYPE_ENUM.BLIND.getValue()) ? R.drawable.picto_shade_on : R.drawable.picto_blind_on);
            }
            else
                pictoRess = get_device_picto(getDeviceType());
        }
        else
        {
            // Disconnected: these three groups keep the connected logic, so they show no alert
            // picto.
            if(getDeviceType().equals(DEVICE_TYPE_ENUM.REPEATER.getValue()) || getDeviceType().contains("BRIDGE"))
            {
                // Same battery threshold as in the connected branch.
                if(getBattery().getLevel()>=128)
                    pictoRess=R.drawable.picto_repeater_ac;
                else
                    pictoRess=R.drawable.picto_repeater;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.IR_CONTROLER.getValue()))
            {
                if(getBattery().getLevel()>=128)
                    pictoRess=R.drawable.picto_ir_controller_ac;
                else
                    pictoRess=R.drawable.picto_ir_controller;
            }
            else if(getDeviceType().equals(DEVICE_TYPE_ENUM.CURTAIN_SWITCH.getValue())) {
                // Same curtain choice as when connected, so a disconnected curtain switch still
                // shows an _on picto.
                pictoRess = (!getDeviceSettings().getCurtain_type().equals(CURTAIN_TYPE_ENUM.BLIND.getValue()) ? R.drawable.picto_shade_on : R.drawable.picto_blind_on);
            }
            else{
                // For every other type get_device_picto sees status 0 and returns the alert
                // variant where the type has one; a shutter, for example, gets picto_window_alert
                // instead of a level picto.
                pictoRess= get_device_picto(getDeviceType());
            }
        }
        return pictoRess;
    }

    @JsonProperty("device_id")
    public Integer getDeviceId() {
        return deviceId;
    }

    @JsonProperty("device_id")
    public void setDeviceId(Integer deviceId) {
        this.deviceId = deviceId;
    }

    @JsonProperty("device_model")
    public String getDevice_model() {
        return device_model;
    }

    @JsonProperty("device_model")
    public void setDevice_model(String m) {
        this.device_model = m;
    }

    @JsonProperty("device_type")
    public String getDeviceType() {
        return deviceType;
    }

    @JsonProperty("device_type")
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }

    @JsonProperty("device_categories")
    public List<String> getDeviceCategories() {
        return deviceCategories;
    }

    @JsonProperty("device_categories")
    public void setDeviceCategories(List<String> deviceCategories) {
        this.deviceCategories = deviceCategories;
    }

    @JsonProperty("device_status")
    public Integer getDeviceStatus() {
        return deviceStatus;
    }

    @JsonProperty("device_status")
    public void setDeviceStatus(Integer deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    @JsonProperty("device_status_desc")
    public String getDeviceStatusDesc() {
        return deviceStatusDesc;
    }

    @JsonProperty("device_status_desc")
    public void setDeviceStatusDesc(String deviceStatusDesc) {
        this.deviceStatusDesc = deviceStatusDesc;
    }

    @JsonProperty("device_status_long_desc")
    public String getDeviceStatusLongDesc() {
        return deviceStatusLongDesc;
    }

    @JsonProperty("device_status_long_desc")
    public void setDeviceStatusLongDesc(String deviceStatusLongDesc) {
        this.deviceStatusLongDesc = deviceStatusLongDesc;
    }

    @JsonProperty("battery")
    public Battery getBattery() {
        return battery;
    }

    @JsonProperty("battery")
    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    @JsonProperty("signal")
    public Signal getSignal() {
        return signal;
    }

    @JsonProperty("signal")
    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    @JsonProperty("device_state")
    public DeviceState getDeviceState() {
        return deviceState;
    }

    @JsonProperty("device_state")
    public void setDeviceState(DeviceState deviceState) {
        this.deviceState = deviceState;
    }

    @JsonProperty("device_commands")
    public List<String> getDeviceCommands() {
        return deviceCommands;
    }

    @JsonProperty("device_commands")
    public void setDeviceCommands(List<String> deviceCommands) {
        this.deviceCommands = deviceCommands;
    }

    @JsonProperty("device_settings")
    public DeviceSettings getDeviceSettings() {
        return deviceSettings;
    }

    @JsonProperty("device_settings")
    public void setDeviceSettings(DeviceSettings deviceSettings) {
        this.deviceSettings = deviceSettings;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the field itself, so entries the caller adds or removes are serialized too.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated key replaces the earlier value, as HashMap.put does.
        this.additionalProperties.put(name, value);
    }

    @Override
    public Integer getId() {
        // The Item id is the device_id, so it is null until that key is read or set.
        return getDeviceId();
    }

    @Override
    public Class<Devices> getParentClass() {
        // Declares Devices as the parent type, matching the Item<Devices> type argument.
        return Devices.class;
    }

    @Override
    public String getKeyName() {
        // The same constant key name is reported for every device.
        return "device";
    }

    // Gives a display label for a type string without reading any instance state. Most types get a
    // spaced label; WARN_MAGNETICT, CURTAIN_SWITCH and ALARMBRIDGE return their raw type string,
    // and any unlisted type, MULTISENSOR included, returns an empty string. A null type throws
    // NullPointerException from the switch.
    public String get_device_title(String type)
    {
        switch(type)
        {
            case "PIR_DETECTOR":
                return "PIR Detector";
            case "PIR_DETECTOR818":
                return "PIR Detector 818";
            case "PIR_DETECTOR819":
                return "PIR Detector 819";
            case "PIR_TEMP_DETECTOR":
                return "PIR Temp Detector";
            case "HEATER_CONTROL":
                return "Heater Control";
            case "TRV_CONTROL":
                return "Thermostatic Radiator Valve";
            case "MAGNETIC":
                return "Magnetic";
            case "MAGNETIC_BT":
                return "Magnetic Bottom";
            case "MAGNETIC_UP":
                return "Magnetic Up";
            case "MAGNETICT":
                return "Magnetic Temp";
            case "REMOTE":
                return "Remote";
            case "KEYPAD":
                return "Keypad";
            case "VOICE_SIREN":
                return "Voice Siren";
            case "SIREN":
                return "Siren";
            case "SOLAR_SIREN":
                return "Solar Siren";
            case "SMOKE":
                return "Smoke";
            case "FLOOD":
                return "Flood";
            case "ON_OFF_PLUG":
                return "On/Off Plug";
            case "DIMMER_SWITCH":
                return "Dimmer";
            case "TEMP_HUM":
                return "Temp/Hum Sensor";
            case "SHUTTER_SWITCH":
                return "Shutter";
            case "WALL_SWITCH":
                return "Wall Switch";
            case "POWER_METER":
                return "Power Meter";
            case "LED_BULB":
                return "LED Bulb";
            case "EMERGENCY":
                return "Emergency";
            case "MINI_PLUG":
                return "Mini Plug";
            case "IR_CONTROLER":
                return "IR Controller";
            case "IN_WALL_SWITCH":
                return "In Wall Switch";
            case "REPEATER":
                return "Repeater";
            case "CAMERA":
                return "Camera";
            case "WARN_MAGNETICT":
                return "WARN_MAGNETICT";
            case "SLIGHT":
                return "Security Light";
            case "CURTAIN_SWITCH":
                return "CURTAIN_SWITCH";
            case "ALARMBRIDGE":
                return "ALARMBRIDGE";
            default:
                return "";
        }
    }
}
