/*
 * Holds one device's settings as a Jackson bean that binds snake_case JSON keys to boxed fields,
 * so a key absent from the input leaves its field null and each null field is left out when the
 * object is written. Keys that match no property are gathered into additionalProperties by the
 * any-setter and written back as top-level keys by the any-getter, so reading and then rewriting a
 * payload keeps them. Accessors are plain field reads and writes with no checks or conversions,
 * and equals and hashCode walk every field by reflection, that map included.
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
 * NON_NULL means an object with only name "hall" and sensitivity 3 writes as
 * {"name":"hall","sensitivity":3}, followed by any extra keys. The order list fixes the first
 * seventeen keys. curtain_init, curtain_type, curtain_tilt, mute_siren, int1_mode, int1_name,
 * int2_mode and int2_name are not listed, so they come after those. The order in which fields are
 * declared does not affect output.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
@JsonPropertyOrder({
    "name",
    "partarm1_mode",
    "partarm2_mode",
    "sdstatus",
    "sensitivity",
    "enable_detection",
    "channel_state",
    "channel_id",
    "detection_mode",
    "p2p_account",
    "p2p_passwd",
    "p2p_uuid",
    "p2p_port",
    "p2p_enabled",
    "pwd_valid",
    "continuous_recording",
    "pre_push"
})
public class DeviceSettings {

    @JsonProperty("name")
    private String name;
    // Modes, statuses and levels are boxed Integers so that null can stand for a key the payload
    // did not carry; no range is enforced on read or on set.
    @JsonProperty("partarm1_mode")
    private Integer partarm1Mode;
    @JsonProperty("partarm2_mode")
    private Integer partarm2Mode;
    @JsonProperty("sdstatus")
    private Integer sdstatus;
    @JsonProperty("sensitivity")
    private Integer sensitivity;
    @JsonProperty("enable_detection")
    private Integer enableDetection;
    // The channel and p2p values are all Strings, including p2p_port and p2p_enabled, so they are
    // stored as received with no parsing or range check; code that needs a number or a flag has to
    // convert the text itself.
    @JsonProperty("channel_state")
    private String channel_state;
    @JsonProperty("channel_id")
    private String channel_id;
    @JsonProperty("p2p_account")
    private String p2p_account;
    @JsonProperty("p2p_passwd")
    private String p2p_passwd;
    @JsonProperty("p2p_uuid")
    private String p2p_uuid;
    @JsonProperty("p2p_port")
    private String p2p_port;
    @JsonProperty("p2p_enabled")
    private String p2p_enabled;
    // pwd_valid has a getter but no setter, so on read Jackson fills it through this annotated
    // field.
    @JsonProperty("pwd_valid")
    private String pwd_valid;
    // Declared here but ninth in the property order; output position follows the annotation, so
    // moving fields around the class does not change the JSON.
    @JsonProperty("detection_mode")
    private Integer detectionMode;
    @JsonProperty("pre_push")
    private Integer pre_push;    
    @JsonProperty("continuous_recording")
    private Integer continuousRecording;
    @JsonProperty("curtain_init")
    private Integer curtain_init;
    @JsonProperty("curtain_type")
    private Integer curtain_type;
    // The only Double in the class, so a fractional value such as 12.5 is kept whole here, which
    // none of the Integer fields could hold.
    @JsonProperty("curtain_tilt")
    private Double curtain_tilt;
    @JsonProperty("mute_siren")
    private Integer mute_siren;
    @JsonProperty("int1_mode")
    private Integer int1_mode;
    @JsonProperty("int1_name")
    private String int1_name;
    @JsonProperty("int2_mode")
    private Integer int2_mode;
    @JsonProperty("int2_name")
    private String int2_name;
   
    // JsonIgnore stops the map itself from being written as a key named additionalProperties; the
    // any-getter flattens its entries into the object instead. Being a HashMap, it gives no fixed
    // order among those extra keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    @JsonProperty("partarm1_mode")
    public Integer getPartarm1Mode() {
        return partarm1Mode;
    }

    @JsonProperty("partarm1_mode")
    public void setPartarm1Mode(Integer partarm1Mode) {
        this.partarm1Mode = partarm1Mode;
    }

    @JsonProperty("partarm2_mode")
    public Integer getPartarm2Mode() {
        return partarm2Mode;
    }

    @JsonProperty("partarm2_mode")
    public void setPartarm2Mode(Integer partarm2Mode) {
        this.partarm2Mode = partarm2Mode;
    }

    @JsonProperty("sdstatus")
    public Integer getSdstatus() {
        return sdstatus;
    }

    @JsonProperty("sdstatus")
    public void setSdstatus(Integer sdstatus) {
        this.sdstatus = sdstatus;
    }

    @JsonProperty("sensitivity")
    public Integer getSensitivity() {
        return sensitivity;
    }

    @JsonProperty("sensitivity")
    public void setSensitivity(Integer sensitivity) {
        this.sensitivity = sensitivity;
    }

    @JsonProperty("enable_detection")
    public Integer getEnableDetection() {
        return enableDetection;
    }

    @JsonProperty("enable_detection")
    public void setEnableDetection(Integer enableDetection) {
        this.enableDetection = enableDetection;
    }

    @JsonProperty("detection_mode")
    public Integer getDetectionMode() {
        return detectionMode;
    }

    @JsonProperty("channel_state")
    public void setChannel_state(String channel_state) {
        this.channel_state = channel_state;
    }
    
    @JsonProperty("channel_state")
    public String getChannel_state() {
        return channel_state;
    }
    
    @JsonProperty("channel_id")
    public void setChannel_id(String channel_id) {
        this.channel_id = channel_id;
    }
    
    @JsonProperty("channel_id")
    public String getChannel_id() {
        return channel_id;
    }  
    
    @JsonProperty("p2p_account")
    public void setP2p_account(String p2p_account) {
        this.p2p_account = p2p_account;
    }
    
    @JsonProperty("p2p_account")
    public String getP2p_account() {
        return p2p_account;
    }  
    
    @JsonProperty("p2p_passwd")
    public void setP2p_passwd(String p2p_passwd) {
        this.p2p_passwd = p2p_passwd;
    }
    
    @JsonProperty("p2p_passwd")
    public String getP2p_passwd() {
        return p2p_passwd;
    }
    
    @JsonProperty("p2p_uuid")
    public void setP2p_uuid(String p2p_uuid) {
        this.p2p_uuid = p2p_uuid;
    }
    
    @JsonProperty("p2p_uuid")
    public String getP2p_uuid() {
        return p2p_uuid;
    }
    
    @JsonProperty("p2p_port")
    public void setP2p_port(String p2p_port) {
        this.p2p_port = p2p_port;
    }
    
    @JsonProperty("p2p_port")
    public String getP2p_port() {
        return p2p_port;
    }
    
    
    @JsonProperty("p2p_enabled")
    public void setP2p_enabled(String p2p_enabled) {
        this.p2p_enabled = p2p_enabled;
    }
    
    @JsonProperty("pwd_valid")
    public String getPwd_valid() {
        return pwd_valid;
    }
    
    @JsonProperty("p2p_enabled")
    public String getP2p_enabled() {
        return p2p_enabled;
    }
    
    @JsonProperty("detection_mode")
    public void setDetectionMode(Integer detectionMode) {
        this.detectionMode = detectionMode;
    }

    @JsonProperty("continuous_recording")
    public Integer getContinuousRecording() {
        return continuousRecording;
    }

    @JsonProperty("pre_push")
    public void setPre_push(Integer pre_push) {
        this.pre_push = pre_push;
    }
    
    @JsonProperty("pre_push")
    public Integer getPre_push() {
        return pre_push;
    }
    
     @JsonProperty("curtain_init")
    public void setCurtain_init(Integer curtain_init) {
        this.curtain_init = curtain_init;
    }
    
    @JsonProperty("curtain_init")
    public Integer getCurtain_init() {
        return curtain_init;
    }
    
     @JsonProperty("curtain_type")
    public void setCurtain_type(Integer curtain_type) {
        this.curtain_type = curtain_type;
    }
   
    @JsonProperty("curtain_type")
    public Integer getCurtain_type() {
        return curtain_type;
    }
      
    @JsonProperty("curtain_tilt")
    public void setCurtain_tilt(Double curtain_tilt) {
        this.curtain_tilt = curtain_tilt;
    }
    
    @JsonProperty("curtain_tilt")
    public Double getCurtain_tilt() {
        return curtain_tilt;
    }
    
    @JsonProperty("mute_siren")
    public void setMute_siren(Integer mute_siren) {
        this.mute_siren = mute_siren;
    }
    
    @JsonProperty("mute_siren")
    public Integer getMute_siren() {
        return mute_siren;
    }
    
    @JsonProperty("int1_mode")
    public void setInt1_mode(Integer int1_mode) {
        this.int1_mode = int1_mode;
    }
    
    @JsonProperty("int1_mode")
    public Integer getInt1_mode() {
        return int1_mode;
    }
    
    @JsonProperty("int1_name")
    public void setInt1_name(String int1_name) {
        this.int1_name = int1_name;
    }
    
    @JsonProperty("int1_name")
    public String getInt1_name() {
        return int1_name;
    }
    
    @JsonProperty("int2_mode")
    public void setInt2_mode(Integer int2_mode) {
        this.int2_mode = int2_mode;
    }
    
    @JsonProperty("int2_mode")
    public Integer getInt2_mode() {
        return int2_mode;
    }
    
    @JsonProperty("int2_name")
    public void setInt2_name(String int2_name) {
        this.int2_name = int2_name;
    }
    
    @JsonProperty("int2_name")
    public String getInt2_name() {
        return int2_name;
    }
    @JsonProperty("continuous_recording")
    public void setContinuousRecording(Integer continuousRecording) {
        this.continuousRecording = continuousRecording;
    }

    // Compares each non-static, non-transient field reflectively, additionalProperties included.
    // Two settings that agree on every named key but differ in one unknown key are therefore
    // unequal. A field added to the class joins the comparison with no change here.
    @Override
    public boolean equals(Object o) {
        return EqualsBuilder.reflectionEquals(this, o);
    }

    // Reflective over the same fields as equals, which keeps the two consistent. Every setter
    // changes the hash, so an instance changed while held in a HashSet or used as a HashMap key
    // can no longer be found there.
    @Override
    public int hashCode() {
        return HashCodeBuilder.reflectionHashCode(this);
    }

    // Returns the live map rather than a copy, so a caller's put or remove changes what this
    // object writes next and what equals sees.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this once per unrecognised key while reading. A key seen twice keeps the later
    // value because put replaces, and a JSON null is stored as a null entry.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
