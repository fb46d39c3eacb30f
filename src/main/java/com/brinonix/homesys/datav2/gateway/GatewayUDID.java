/*
 * Holds one gateway's status record as read from and written to JSON with Jackson 1.x annotations:
 * each wire name in the property order list maps to a private field with a plain getter and
 * setter, and nested Battery, GatewaySettings, Modem and UsbPort objects carry the hardware
 * details. JSON keys that match no declared property are not rejected but land in
 * additionalProperties through the any-setter, and the any-getter writes them back out beside the
 * known ones, so unknown fields survive a read and write round trip. As an Item, the record
 * reports gateway_id as its id, GatewaysUDID as its parent list type and "gateway" as its key
 * name.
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
 * Fixes the order in which the listed properties are written; with the NON_NULL rule below, any
 * field left null is dropped from the output instead of being written as null, so a partly filled
 * record yields a shorter object in this same order.
 */
@JsonPropertyOrder({
        "gateway_id",
        "muid",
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
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class GatewayUDID extends Item<GatewaysUDID> {

    // Group_Flag is not in the property order and has no explicit JSON name, so whether and under
    // what name it appears in JSON rests on Jackson's default detection of this public getter and
    // setter pair.
    public String getGroup_Flag() {
        return Group_Flag;
    }

    public void setGroup_Flag(String group_Flag) {
        // No check is made on the value; setting null makes the NON_NULL rule leave the flag out
        // of the output.
        Group_Flag = group_Flag;
    }

    // Starts as the string "0", so a freshly built record carries this flag even when nothing ever
    // sets it.
    private String Group_Flag = "0";

    // A nullable Integer rather than int, so a record read without gateway_id keeps null here, and
    // getId below then returns null as well.
    @JsonProperty("gateway_id")
    private Integer gatewayId;

    @JsonProperty("muid")
    private Integer muid;

    @JsonProperty("gateway_firmware_version")
    private String gatewayFirmwareVersion;

    @JsonProperty("gateway_default_firmware_version")
    private String gatewayDefaultFirmwareVersion;

    @JsonProperty("firmware_need_upgrade_cnt")
    private Integer firmwareNeedUpgradeCnt;

    @JsonProperty("gateway_status")
    private Integer gatewayStatus;

    @JsonProperty("gateway_status_desc")
    private String gatewayStatusDesc;

    @JsonProperty("gateway_status_long_desc")
    private String gatewayStatusLongDesc;

    @JsonProperty("new_alerts_count")
    private Integer newAlertsCount;

    @JsonProperty("connection_type")
    private String connectionType;

    @JsonProperty("net_connection")
    private Integer netConnection;

    // Held as Integer, unlike last_boot_time which is a Long, so a JSON number bound here has to
    // fit the int range.
    @JsonProperty("last_gateway_register_time")
    private Integer lastGatewayRegisterTime;

    @JsonProperty("last_boot_time")
    private Long lastBootTime;

    // Kept as text exactly as received; nothing in this class parses it into an offset.
    @JsonProperty("timezone_dif")
    private String timezoneDif;

    // Also kept as a string, not a boolean, so callers compare against the text that was sent.
    @JsonProperty("is_dst")
    private String isDst;

    @JsonProperty("battery")
    private Battery battery;

    @JsonProperty("gateway_settings")
    private GatewaySettings gatewaySettings;

    @JsonProperty("modem")
    private Modem modem;

    // Starts as an empty list, so a record read without usb_ports returns a list rather than null
    // and is written as an empty array; setUsbPorts can still replace it with null, which the
    // NON_NULL rule then omits.
    @JsonProperty("usb_ports")
    private List<UsbPort> usbPorts = new ArrayList<UsbPort>();



    // Catch-all for JSON keys not declared above; it is hidden as a property itself and is filled
    // only through setAdditionalProperty.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The gatewayId
     */
    @JsonProperty("gateway_id")
    public Integer getGatewayId() {
        return gatewayId;
    }

    /**
     *
     * @param gatewayId
     * The gateway_id
     */
    @JsonProperty("gateway_id")
    public void setGatewayId(Integer gatewayId) {
        this.gatewayId = gatewayId;
    }

    /**
     *
     * @return
     * The muid
     */
    @JsonProperty("muid")
    public Integer getMuid() {
        return muid;
    }

    /**
     *
     * @param muid
     * The muid
     */
    @JsonProperty("muid")
    public void setMuid(Integer muid) {
        this.muid = muid;
    }

    /**
     *
     * @return
     * The gatewayFirmwareVersion
     */
    @JsonProperty("gateway_firmware_version")
    public String getGatewayFirmwareVersion() {
        return gatewayFirmwareVersion;
    }

    /**
     *
     * @param gatewayFirmwareVersion
     * The gateway_firmware_version
     */
    @JsonProperty("gateway_firmware_version")
    public void setGatewayFirmwareVersion(String gatewayFirmwareVersion) {
        this.gatewayFirmwareVersion = gatewayFirmwareVersion;
    }

    /**
     *
     * @return
     * The gatewayDefaultFirmwareVersion
     */
    @JsonProperty("gateway_default_firmware_version")
    public String getGatewayDefaultFirmwareVersion() {
        return gatewayDefaultFirmwareVersion;
    }

    /**
     *
     * @param gatewayDefaultFirmwareVersion
     * The gateway_default_firmware_version
     */
    @JsonProperty("gateway_default_firmware_version")
    public void setGatewayDefaultFirmwareVersion(String gatewayDefaultFirmwareVersion) {
        this.gatewayDefaultFirmwareVersion = gatewayDefaultFirmwareVersion;
    }

    /**
     *
     * @return
     * The firmwareNeedUpgradeCnt
     */
    @JsonProperty("firmware_need_upgrade_cnt")
    public Integer getFirmwareNeedUpgradeCnt() {
        return firmwareNeedUpgradeCnt;
    }

    /**
     *
     * @param firmwareNeedUpgradeCnt
     * The firmware_need_upgrade_cnt
     */
    @JsonProperty("firmware_need_upgrade_cnt")
    public void setFirmwareNeedUpgradeCnt(Integer firmwareNeedUpgradeCnt) {
        this.firmwareNeedUpgradeCnt = firmwareNeedUpgradeCnt;
    }

    /**
     *
     * @return
     * The gatewayStatus
     */
    @JsonProperty("gateway_status")
    public Integer getGatewayStatus() {
        return gatewayStatus;
    }

    /**
     *
     * @param gatewayStatus
     * The gateway_status
     */
    @JsonProperty("gateway_status")
    public void setGatewayStatus(Integer gatewayStatus) {
        this.gatewayStatus = gatewayStatus;
    }

    /**
     *
     * @return
     * The gatewayStatusDesc
     */
    @JsonProperty("gateway_status_desc")
    public String getGatewayStatusDesc() {
        return gatewayStatusDesc;
    }

    /**
     *
     * @param gatewayStatusDesc
     * The gateway_status_desc
     */
    @JsonProperty("gateway_status_desc")
    public void setGatewayStatusDesc(String gatewayStatusDesc) {
        this.gatewayStatusDesc = gatewayStatusDesc;
    }

    /**
     *
     * @return
     * The gatewayStatusLongDesc
     */
    @JsonProperty("gateway_status_long_desc")
    public String getGatewayStatusLongDesc() {
        return gatewayStatusLongDesc;
    }

    /**
     *
     * @param gatewayStatusLongDesc
     * The gateway_status_long_desc
     */
    @JsonProperty("gateway_status_long_desc")
    public void setGatewayStatusLongDesc(String gatewayStatusLongDesc) {
        this.gatewayStatusLongDesc = gatewayStatusLongDesc;
    }

    /**
     *
     * @return
     * The newAlertsCount
     */
    @JsonProperty("new_alerts_count")
    public Integer getNewAlertsCount() {
        return newAlertsCount;
    }

    /**
     *
     * @param newAlertsCount
     * The new_alerts_count
     */
    @JsonProperty("new_alerts_count")
    public void setNewAlertsCount(Integer newAlertsCount) {
        this.newAlertsCount = newAlertsCount;
    }

    /**
     *
     * @return
     * The connectionType
     */
    @JsonProperty("connection_type")
    public String getConnectionType() {
        return connectionType;
    }

    /**
     *
     * @param connectionType
     * The connection_type
     */
    @JsonProperty("connection_type")
    public void setConnectionType(String connectionType) {
        this.connectionType = connectionType;
    }

    /**
     *
     * @return
     * The netConnection
     */
    @JsonProperty("net_connection")
    public Integer getNetConnection() {
        return netConnection;
    }

    /**
     *
     * @param netConnection
     * The net_connection
     */
    @JsonProperty("net_connection")
    public void setNetConnection(Integer netConnection) {
        this.netConnection = netConnection;
    }

    /**
     *
     * @return
     * The lastGatewayRegisterTime
     */
    @JsonProperty("last_gateway_register_time")
    public Integer getLastGatewayRegisterTime() {
        return lastGatewayRegisterTime;
    }

    /**
     *
     * @param lastGatewayRegisterTime
     * The last_gateway_register_time
     */
    @JsonProperty("last_gateway_register_time")
    public void setLastGatewayRegisterTime(Integer lastGatewayRegisterTime) {
        this.lastGatewayRegisterTime = lastGatewayRegisterTime;
    }

    /**
     *
     * @return
     * The lastBootTime
     */
    @JsonProperty("last_boot_time")
    public Long getLastBootTime() {
        return lastBootTime;
    }

    /**
     *
     * @param lastBootTime
     * The last_boot_time
     */
    @JsonProperty("last_boot_time")
    public void setLastBootTime(Long lastBootTime) {
        this.lastBootTime = lastBootTime;
    }

    /**
     *
     * @return
     * The timezoneDif
     */
    @JsonProperty("timezone_dif")
    public String getTimezoneDif() {
        return timezoneDif;
    }

    /**
     *
     * @param timezoneDif
     * The timezone_dif
     */
    @JsonProperty("timezone_dif")
    public void setTimezoneDif(String timezoneDif) {
        this.timezoneDif = timezoneDif;
    }

    /**
     *
     * @return
     * The isDst
     */
    @JsonProperty("is_dst")
    public String getIsDst() {
        return isDst;
    }

    /**
     *
     * @param isDst
     * The is_dst
     */
    @JsonProperty("is_dst")
    public void setIsDst(String isDst) {
        this.isDst = isDst;
    }

    /**
     *
     * @return
     * The battery
     */
    @JsonProperty("battery")
    public Battery getBattery() {
        return battery;
    }

    /**
     *
     * @param battery
     * The battery
     */
    @JsonProperty("battery")
    public void setBattery(Battery battery) {
        this.battery = battery;
    }

    /**
     *
     * @return
     * The gatewaySettings
     */
    @JsonProperty("gateway_settings")
    public GatewaySettings getGatewaySettings() {
        return gatewaySettings;
    }

    /**
     *
     * @param gatewaySettings
     * The gateway_settings
     */
    @JsonProperty("gateway_settings")
    public void setGatewaySettings(GatewaySettings gatewaySettings) {
        this.gatewaySettings = gatewaySettings;
    }

    /**
     *
     * @return
     * The modem
     */
    @JsonProperty("modem")
    public Modem getModem() {
        return modem;
    }

    /**
     *
     * @param modem
     * The modem
     */
    @JsonProperty("modem")
    public void setModem(Modem modem) {
        // Stored by reference; because Modem overrides equals with a field-by-field comparison,
        // two records' modems can be compared by content.
        this.modem = modem;
    }

    /**
     *
     * @return
     * The usbPorts
     */
    @JsonProperty("usb_ports")
    public List<UsbPort> getUsbPorts() {
        // Returns the live list, not a copy, so adding or removing ports through the result
        // changes this record.
        return usbPorts;
    }

    /**
     *
     * @param usbPorts
     * The usb_ports
     */
    @JsonProperty("usb_ports")
    public void setUsbPorts(List<UsbPort> usbPorts) {
        // Stores the given reference as is, so later changes to the caller's list show up in this
        // record.
        this.usbPorts = usbPorts;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the internal map itself; Jackson writes each entry as a top-level property of
        // the gateway object, and callers changing the map change what gets written.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // Jackson calls this once for each unknown key; a repeated key replaces the earlier value,
        // and a null value is kept as a mapping to null.
        this.additionalProperties.put(name, value);
    }

    /* (non-Javadoc)
     * @see com.brinonix.homesys.datav2.Item#getId()
     */
    @Override
    public Integer getId() {
        // Delegates to the gateway_id getter, so the id follows any later setGatewayId call and
        // stays null while gateway_id is unset.
        return this.getGatewayId();
    }

    /* (non-Javadoc)
     * @see com.brinonix.homesys.datav2.Item#getParentClass()
     */
    @Override
    public Class<GatewaysUDID> getParentClass() {
        // Ties this item type to its list wrapper GatewaysUDID, whose gateways list holds
        // GatewayUDID objects.
        return GatewaysUDID.class;
    }

    /* (non-Javadoc)
     * @see com.brinonix.homesys.datav2.Item#getKeyName()
     */
    @Override
    public String getKeyName() {
        // The same fixed key name for every instance, independent of any field value.
        return "gateway";
    }

}
