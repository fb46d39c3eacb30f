/*
 * Maps one gateway record of the JSON API to Java: identity and firmware fields, status and alert
 * counters, connection and timing values, plus nested Battery, GatewaySettings, Modem and a list
 * of UsbPort objects that Jackson fills in recursively. As a subclass of Item parameterised on
 * Gateways, it reports gateway_id as its id, Gateways as its parent class and "gateway" as its key
 * name. Unknown JSON keys are kept in additionalProperties and written back, and null fields are
 * left out when serializing.
 */
package com.brinonix.homesys.datav2.gateway;

import com.brinonix.homesys.datav2.Item;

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
 * Serialization writes keys in this order, and NON_NULL skips null fields; usb_ports starts as an
 * empty list, so it is written as [] unless it has been set to null.
 */
@JsonPropertyOrder({
        "gateway_id",
        "gateway_firmware_version",
        "gateway_default_firmware_version",
        "firmware_need_upgrade_cnt",
        "gateway_status",
        "gateway_status_desc",
        "gateway_status_long_desc",
        "new_alerts_count",
        "connection_type",
        "net_connection",
        "last_gateway_register_time",
        "last_boot_time",
        "timezone_dif",
        "is_dst",
        "battery",
        "gateway_settings",
        "modem",
        "usb_ports"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Gateway extends Item<Gateways> {

    // Integer rather than int, so an absent gateway_id stays null, and getId passes that null
    // through unchanged.
    @JsonProperty("gateway_id")
    private Integer gatewayId;
    @JsonProperty("gateway_firmware_version")
    private String gatewayFirmwareVersion;
    @JsonProperty("gateway_default_firmware_version")
    private String gatewayDefaultFirmwareVersion;
    // Counts and status codes are boxed Integers, so a missing key stays distinct from zero and is
    // omitted on output.
    @JsonProperty("firmware_need_upgrade_cnt")
    private Integer firmwareNeedUpgradeCnt;
    // The numeric status and its short and long text are three separate fields, each copied as
    // received and never cross-checked here.
    @JsonProperty("gateway_status")
    private Integer gatewayStatus;
    @JsonProperty("gateway_status_desc")
    private String gatewayStatusDesc;
    @JsonProperty("gateway_status_long_desc")
    private String gatewayStatusLongDesc;
    @JsonProperty("new_alerts_count")
    private Integer newAlertsCount;
    // connection_type is free text while net_connection is an integer code; the two are stored
    // independently.
    @JsonProperty("connection_type")
    private String connectionType;
    @JsonProperty("net_connection")
    private Integer netConnection;
    @JsonProperty("last_gateway_register_time")
    private Integer lastGatewayRegisterTime;
    // Held as a Long, unlike the Integer register time above, so only this key accepts values
    // beyond the int range.
    @JsonProperty("last_boot_time")
    private Long lastBootTime;
    // The time zone offset and DST flag are kept as the raw JSON strings; this class does no
    // parsing of them.
    @JsonProperty("timezone_dif")
    private String timezoneDif;
    @JsonProperty("is_dst")
    private String isDst;
    // Nested objects are deserialized into their own classes and stay null when their key is
    // absent, so callers check before use, for example before calling getBatteryIconResId.
    @JsonProperty("battery")
    private Battery battery;
    @JsonProperty("gateway_settings")
    private GatewaySettings gatewaySettings;
    @JsonProperty("modem")
    private Modem modem;
    // Starts empty rather than null, so getUsbPorts returns null only after setUsbPorts is passed
    // null.
    @JsonProperty("usb_ports")
    private List<UsbPort> usbPorts = new ArrayList<UsbPort>();
    // Collects JSON keys with no matching field; it is excluded as a property itself and reached
    // through the any-getter and any-setter.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The gatewayId
     */
    @JsonProperty("gateway_id")
    public Integer getGatewayId() {
        return gatewayId;
    }

    /**
     * @param gatewayId
     * The gateway_id
     */
    @JsonProperty("gateway_id")
    public void setGatewayId(Integer gatewayId) {
        // Also changes what getId returns, since getId reads through this field.
        this.gatewayId = gatewayId;
    }

    /**
     * @return The gatewayFirmwareVersion
     */
    @JsonProperty("gateway_firmware_version")
    public String getGatewayFirmwareVersion() {
        return gatewayFirmwareVersion;
    }

    /**
     * @param gatewayFirmwareVersion
     * The gateway_firmware_version
     */
    @JsonProperty("gateway_firmware_version")
    public void setGatewayFirmwareVersion(String gatewayFirmwareVersion) {
        this.gatewayFirmwareVersion = gatewayFirmwareVersion;
    }

    /**
     * @return The gatewayDefaultFirmwareVersion
     */
    @JsonProperty("gateway_default_firmware_version")
    public String getGatewayDefaultFirmwareVersion() {
        return gatewayDefaultFirmwareVersion;
    }

    /**
     * @param gatewayDefaultFirmwareVersion
     * The gateway_default_firmware_version
     */
    @JsonProperty("gateway_default_firmware_version")
    public void setGatewayDefaultFirmwareVersion(String gatewayDefaultFirmwareVersion) {
        this.gatewayDefaultFirmwareVersion = gatewayDefaultFirmwareVersion;
    }

    /**
     * @return The firmwareNeedUpgradeCnt
     */
    @JsonProperty("firmware_need_upgrade_cnt")
    public Integer getFirmwareNeedUpgradeCnt() {
        return firmwareNeedUpgradeCnt;
    }

    /**
     * @param firmwareNeedUpgradeCnt
     * The firmware_need_upgrade_cnt
     */
    @JsonProperty("firmware_need_upgrade_cnt")
    public void setFirmwareNeedUpgradeCnt(Integer firmwareNeedUpgradeCnt) {
        this.firmwareNeedUpgradeCnt = firmwareNeedUpgradeCnt;
    }

    /**
     * @return The gatewayStatus
     */
    @JsonProperty("gateway_status")
    public Integer getGatewayStatus() {
        return gatewayStatus;
    }

    /**
     * @param gatewayStatus
     * The gateway_status
     */
    @JsonProperty("gateway_status")
    public void setGatewayStatus(Integer gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    /**
     * @return The gatewayStatusDesc
     */
    @JsonProperty("gateway_status_desc")
    public String getGatewayStatusDesc() {
        return gatewayStatusDesc;
    }

    /**
     * @param gatewayStatusDesc
     * The gateway_status_desc
     */
    @JsonProperty("gateway_status_desc")
    public void setGatewayStatusDesc(String gatewayStatusDesc) {
        this.gatewayStatusDesc = gatewayStatusDesc;
    }

    /**
     * @return The gatewayStatusLongDesc
     */
    @JsonProperty("gateway_status_long_desc")
    public String getGatewayStatusLongDesc() {
        return gatewayStatusLongDesc;
    }

    /**
     * @param gatewayStatusLongDesc
     * The gateway_status_long_desc
     */
    @JsonProperty("gateway_status_long_desc")
    public void setGatewayStatusLongDesc(String gatewayStatusLongDesc) {
        this.gatewayStatusLongDesc = gatewayStatusLongDesc;
    }

    /**
     * @return The newAlertsCount
     */
    @JsonProperty("new_alerts_count")
    public Integer getNewAlertsCount() {
        return newAlertsCount;
    }

    /**
     * @param newAlertsCount
     * The new_alerts_count
     */
    @JsonProperty("new_alerts_count")
    public void setNewAlertsCount(Integer newAlertsCount) {
        this.newAlertsCount = newAlertsCount;
    }

    /**
     * @return The connectionType
     */
    @JsonProperty("connection_type")
    public String getConnectionType() {
        return connectionType;
    }

    /**
     * @param connectionType
     * The connection_type
     */
    @JsonProperty("connection_type")
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     * @return The netConnection
     */
    @JsonProperty("net_connection")
    public Integer getNetConnection() {
        return netConnection;
    }

    /**
     * @param netConnection
     * The net_connection
     */
    @JsonProperty("net_connection")
    public void setNetConnection(Integer netConnection) {
        this.netConnection = netConnection;
    }

    /**
     * @return The lastGatewayRegisterTime
     */
    @JsonProperty("last_gateway_register_time")
    public Integer getLastGatewayRegisterTime() {
        return lastGatewayRegisterTime;
    }

    /**
     * @param lastGatewayRegisterTime
     * The last_gateway_register_time
     */
    @JsonProperty("last_gateway_register_time")
    public void setLastGatewayRegisterTime(Integer lastGatewayRegisterTime) {
        this.lastGatewayRegisterTime = lastGatewayRegisterTime;
    }

    /**
     * @return The lastBootTime
     */
    @JsonProperty("last_boot_time")
    public Long getLastBootTime() {
        return lastBootTime;
    }

    /**
     * @param lastBootTime
     * The last_boot_time
     */
    @JsonProperty("last_boot_time")
    public void setLastBootTime(Long lastBootTime) {
        this.lastBootTime = lastBootTime;
    }

    /**
     * @return The timezoneDif
     */
    @JsonProperty("timezone_dif")
    public String getTimezoneDif() {
        return timezoneDif;
    }

    /**
     * @param timezoneDif
     * The timezone_dif
     */
    @JsonProperty("timezone_dif")
    public void setTimezoneDif(String timezoneDif) {
        this.timezoneDif = timezoneDif;
    }

    /**
     * @return The isDst
     */
    @JsonProperty("is_dst")
    public String getIsDst() {
        return isDst;
    }

    /**
     * @param isDst
     * The is_dst
     */
    @JsonProperty("is_dst")
    public void setIsDst(String isDst) {
        this.isDst = isDst;
    }

    /**
     * @return The battery
     */
    @JsonProperty("battery")
    public Battery getBattery() {
        // Null when the JSON had no battery object.
        return battery;
    }

    /**
     * @param battery
     * The battery
     */
    @JsonProperty("battery")
    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    /**
     * @return The gatewaySettings
     */
    @JsonProperty("gateway_settings")
    public GatewaySettings getGatewaySettings() {
        return gatewaySettings;
    }

    /**
     * @param gatewaySettings
     * The gateway_settings
     */
    @JsonProperty("gateway_settings")
    public void setGatewaySettings(GatewaySettings gatewaySettings) {
        this.gatewaySettings = gatewaySettings;
    }

    /**
     * @return The modem
     */
    @JsonProperty("modem")
    public Modem getModem() {
        return modem;
    }

    /**
     * @param modem
     * The modem
     */
    @JsonProperty("modem")
    public void setModem(Modem modem) {
        this.modem = modem;
    }

    /**
     * @return The usbPorts
     */
    @JsonProperty("usb_ports")
    public List<UsbPort> getUsbPorts() {
        // Returns the live list, so adding to it changes what this gateway serializes.
        return usbPorts;
    }

    /**
     * @param usbPorts
     * The usb_ports
     */
    @JsonProperty("usb_ports")
    public void setUsbPorts(List<UsbPort> usbPorts) {
        // Stores the given list reference without copying its items, so the caller's list becomes
        // this gateway's list.
        this.usbPorts = usbPorts;
    }

    /* Miscellanenous java data */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Live map; edits show up in later serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown key overwrites the earlier value, because HashMap.put replaces it.
        this.additionalProperties.put(name, value);
    }

    // Supplies the Item id from gateway_id, so the id is null until that field is set.
    @Override
    public Integer getId() {
        return getGatewayId();
    }

    // Ties this item to the Gateways type given as the Item type argument.
    @Override
    public Class<Gateways> getParentClass() {
        return Gateways.class;
    }

    // A fixed key name, the same for every gateway instance.
    @Override
    public String getKeyName() {
        return "gateway";
    }
}
