/*
 * Describes a gateway's modem as bound from JSON: a presence flag, PIN state, type, operator, data
 * bearer and a nested Signal, each stored as received with no validation. Two nested enums list
 * string values for the PIN state and the bearer, while the fields themselves stay plain strings.
 * Unknown keys are kept in additionalProperties, and equals compares instances field by field
 * through reflection.
 */
package com.brinonix.homesys.datav2.gateway;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Listed properties are written in this order, and any that are null are left out of the output
 * entirely.
 */
@JsonPropertyOrder({
        "is_modem",
        "pin_status",
        "modem_type",
        "network_operator",
        "data_network_bearer",
        "signal"
        })
@JsonSerialize(include=JsonSerialize.Inclusion.NON_NULL)
public class Modem {

    // Held as an Integer as sent; nothing here reduces it to a boolean, so callers compare the
    // number themselves.
    @JsonProperty("is_modem")
    private Integer isModem;
    // A free string, not PIN_STATUS_ENUM, so a value outside that enum is stored without error.
    @JsonProperty("pin_status")
    private String pinStatus;
    @JsonProperty("modem_type")
    private String modemType;
    @JsonProperty("network_operator")
    private String networkOperator;
    @JsonProperty("data_network_bearer")
    private String dataNetworkBearer;

    // Nested object bound from the "signal" key; it stays null when that key is missing, and
    // callers must check before asking it for an icon.
    @JsonProperty("signal")
    private Signal signal;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     * The isModem
     */
    @JsonProperty("is_modem")
    public Integer getIsModem() {
        return isModem;
    }

    /**
     *
     * @param isModem
     * The is_modem
     */
    @JsonProperty("is_modem")
    public void setIsModem(Integer isModem) {
        this.isModem = isModem;
    }

    // Each constant carries a string identical to its own name, returned by getValue, e.g. NO_SIM
    // gives "NO_SIM".
    public static enum  PIN_STATUS_ENUM {
        PIN_OK("PIN_OK"),
        DONGLE_NOT_FOUND("DONGLE_NOT_FOUND"),
        NO_SIM("NO_SIM"),
        UNKNOWN("UNKNOWN"),
        PUK("PUK");
        private String value;


        /**
         *
         * @return
         * The value
         */
        public String getValue() {
            return value;
        }


        private PIN_STATUS_ENUM(String value) {
            this.value = value;
        }
    };

    /**
     * @return
     * The pin_status
     */
    @JsonProperty("pin_status")
    public String getPinStatus() {
        return pinStatus;
    }

    /**
     * @param pinStatus
     * The pinStatus
     */
    @JsonProperty("pin_status")
    public void setPinStatus(String pinStatus) {
        this.pinStatus = pinStatus;
    }

    /**
     *
     * @return
     * The modem_type
     */
    @JsonProperty("modem_type")
    public String getModemType() {
        return modemType;
    }

    /**
     *
     * @param modemType
     * The modem_type
     */
    @JsonProperty("modem_type")
    public void setModemType(String modemType) {
        this.modemType = modemType;
    }

    /**
     *
     * @return
     * The network_operator
     */
    @JsonProperty("network_operator")
    public String getNetworkOperator() {
        return networkOperator;
    }

    /**
     *
     * @param networkOperator
     * The network_operator
     */
    @JsonProperty("network_operator")
    public void setNetworkOperator(String networkOperator) {
        this.networkOperator = networkOperator;
    }

    // Java identifiers cannot start with a digit, so these constants carry a leading underscore
    // while getValue returns the plain text, e.g. _3G gives "3G" and _HSDPA gives "HSDPA".
    public static enum  DATA_NETWORK_BEARER_ENUM  {
        _2G("2G"),
        _GPRS("GPRS"),
        _3G("3G"),
        _HSDPA("HSDPA"),
        _4G("4G");
        private String value;


        /**
         *
         * @return
         * The value
         */
        public String getValue() {
            return value;
        }


        private DATA_NETWORK_BEARER_ENUM(String value) {
            this.value = value;
        }
    };


    /**
     *
     * @return
     * The dataNetworkBearer
     */
    @JsonProperty("data_network_bearer")
    public String getDataNetworkBearer() {
        return dataNetworkBearer;
    }

    /**
     *
     * @param dataNetworkBearer
     * The data_network_bearer
     */
    @JsonProperty("data_network_bearer")
    public void setDataNetworkBearer(String dataNetworkBearer) {
        // Stored without checking it against DATA_NETWORK_BEARER_ENUM.
        this.dataNetworkBearer = dataNetworkBearer;
    }

    /**
     *
     * @return
     * The signal
     */
    @JsonProperty("signal")
    public Signal getSignal() {
        return signal;
    }

    /**
     *
     * @param signal
     * The signal
     */
    @JsonProperty("signal")
    public void setSignal(Signal signal) {
        this.signal = signal;
    }

    @Override
    public boolean equals(Object o) {
        // Compares every non-static field through reflection, including additionalProperties and
        // signal, the latter through Signal's own equals, so two modems match only when all of
        // these are equal.
        return EqualsBuilder.reflectionEquals(this, o);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        // A repeated unknown key overwrites the earlier value.
        this.additionalProperties.put(name, value);
    }

}
