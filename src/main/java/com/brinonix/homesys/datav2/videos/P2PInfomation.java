/*
 * Holds the peer-to-peer settings attached to a video as strings: an id, port, account, password,
 * channel, a pwd_valid value and a level. The class offers getters only, so values enter only when
 * Jackson fills the annotated fields during deserialization. Unknown keys go into
 * additionalProperties. Equality and hash are computed by reflection over all fields.
 */
package com.brinonix.homesys.datav2.videos;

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
 * Output order of keys. NON_NULL leaves out every field that the parsed JSON did not supply.
 */
@JsonPropertyOrder({
    "uuid",
    "port",
    "account",
    "password",
    "channel",
    "pwd_valid",
    "level"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class P2PInfomation {

    // With no setters, these private fields are bound directly through their @JsonProperty
    // annotations, so deserialization depends on the key names given here.
    @JsonProperty("uuid")
    private String uuid;
    @JsonProperty("port")
    private String port;
    @JsonProperty("password")
    private String password;
    @JsonProperty("channel")
    private String channel;
    @JsonProperty("account")
    private String account;
    @JsonProperty("pwd_valid")
    private String pwd_valid;
    @JsonProperty("level")
    private String level;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("uuid")
    public String getUuid() {
        return uuid;
    }

    /**
     * @return The port
     */
    @JsonProperty("port")
    public String getPort() {
        return port;
    }

    /**
     * @return The password
     */
    @JsonProperty("password")
    public String getPassword() {
        return password;
    }

    /**
     * @return The channel
     */
    @JsonProperty("channel")
    public String getChannel() {
        return channel;
    }

    /**
     * @return The account
     */
    @JsonProperty("account")
    public String getAccount() {
        return account;
    }

    /**
     * @return The pwd_valid
     */
    @JsonProperty("pwd_valid")
    public String getPwd_valid() {
        return pwd_valid;
    }

    /**
     * @return The level
     */
    @JsonProperty("level")
    public String getLevel() {
        return level;
    }

    // The reflection compare covers every field, including password and the extra-property map, so
    // two entries that differ only in an unknown key are unequal.
    @Override
    public boolean equals(Object obj) {
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    // Reads the same fields as equals, so the two stay consistent. Within this class, only
    // setAdditionalProperty can change the hash after reading.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Stores each unrecognised key during reading; a duplicate key overwrites the earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
