/*
 * Maps one alert recipient from JSON with Jackson: its type, its address, and the delivery and
 * read notifications with their times. Fields carry no defaults, so keys absent from the JSON stay
 * null and are omitted when written back. Unknown keys are kept in a map and written out again.
 */
package com.brinonix.homesys.datav2.alerts;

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
 * NON_NULL drops null fields from the output; the order below fixes the position of the rest.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
    "recipientType",
    "recipientAddr",
    "deliveryNotification",
    "readNotification",
    "readNotifTime",
    "deliveryNotifTime"
})
public class Recipient{

    // The type text as received; no value is checked here.
    @JsonProperty("recipientType")
    private String recipientType;
    @JsonProperty("recipientAddr")
    private String recipientAddr;
    // Boxed Integer, as are the three fields below, so a missing value is null rather than 0.
    @JsonProperty("deliveryNotification")
    private Integer deliveryNotification;
    @JsonProperty("readNotification")
    private Integer readNotification;
    @JsonProperty("readNotifTime")
    private Integer readNotifTime;
    @JsonProperty("deliveryNotifTime")
    private Integer deliveryNotifTime;
    // Collects keys with no matching field through the any setter; the any getter writes them out
    // again.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     *
     * @return
     *     The recipientType
     */
    @JsonProperty("recipientType")
    public String getRecipientType() {
        return recipientType;
    }

    /**
     *
     * @param recipientType
     *     The recipientType
     */
    @JsonProperty("recipientType")
    public void setRecipientType(String recipientType) {
        this.recipientType = recipientType;
    }

    /**
     *
     * @return
     *     The recipientAddr
     */
    @JsonProperty("recipientAddr")
    public String getRecipientAddr() {
        return recipientAddr;
    }

    /**
     *
     * @param recipientAddr
     *     The recipientAddr
     */
    @JsonProperty("recipientAddr")
    public void setRecipientAddr(String recipientAddr) {
        this.recipientAddr = recipientAddr;
    }

    /**
     *
     * @return
     *     The deliveryNotification
     */
    @JsonProperty("deliveryNotification")
    public Integer getDeliveryNotification() {
        return deliveryNotification;
    }

    /**
     *
     * @param deliveryNotification
     *     The deliveryNotification
     */
    @JsonProperty("deliveryNotification")
    public void setDeliveryNotification(Integer deliveryNotification) {
        this.deliveryNotification = deliveryNotification;
    }

    /**
     *
     * @return
     *     The readNotification
     */
    @JsonProperty("readNotification")
    public Integer getReadNotification() {
        return readNotification;
    }

    /**
     *
     * @param readNotification
     *     The readNotification
     */
    @JsonProperty("readNotification")
    public void setReadNotification(Integer readNotification) {
        this.readNotification = readNotification;
    }

    /**
     *
     * @return
     *     The readNotifTime
     */
    @JsonProperty("readNotifTime")
    public Integer getReadNotifTime() {
        return readNotifTime;
    }

    /**
     *
     * @param readNotifTime
     *     The readNotifTime
     */
    @JsonProperty("readNotifTime")
    public void setReadNotifTime(Integer readNotifTime) {
        this.readNotifTime = readNotifTime;
    }

    /**
     *
     * @return
     *     The deliveryNotifTime
     */
    @JsonProperty("deliveryNotifTime")
    public Integer getDeliveryNotifTime() {
        return deliveryNotifTime;
    }

    /**
     *
     * @param deliveryNotifTime
     *     The deliveryNotifTime
     */
    @JsonProperty("deliveryNotifTime")
    public void setDeliveryNotifTime(Integer deliveryNotifTime) {
        this.deliveryNotifTime = deliveryNotifTime;
    }

    // Reflection compares all six fields and the extra properties map.
    @Override
    public boolean equals(Object other) {
        return EqualsBuilder.reflectionEquals(this, other);
    }

    // Uses the same reflected fields, so equal recipients produce equal hashes.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Returns the live map, so changes made by callers appear in the serialized form.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // A repeated key replaces the earlier value, as HashMap.put does.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
