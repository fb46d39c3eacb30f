/*
 * Maps one log entry, made of an id, a description, a time text and a nested icon address. It
 * plugs into the generic Item base by answering three hooks: getId returns log_id, getParentClass
 * names Logs, and getKeyName returns the constant "log". Jackson fills the JSON fields through the
 * annotated setters and keeps unknown keys in additionalProperties.
 */
package com.brinonix.homesys.datav2.logs;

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
 * One entry of a gateway's event log. Cached under "log-{gateway}-{log_id}" inside the
 * "logs-{gateway}" list.
 */
@JsonPropertyOrder({
        "log_id",
        "desc",
        "log_time_string",
        "icon_uri"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Log extends Item<Logs> {

    // Boxed; getId returns this value directly, so an entry parsed without log_id has a null id.
    @JsonProperty("log_id")
    private Integer logId;
    @JsonProperty("desc")
    private String desc;
    // Kept as the server's text; nothing in this class parses it into a time value.
    @JsonProperty("log_time_string")
    private String logTimeString;
    // Nested object mapped through IconURI. It is null when the entry has no icon_uri, and is then
    // left out on output.
    @JsonProperty("icon_uri")
    private IconURI iconURI;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("log_id")
    public Integer getLogId() {
        return logId;
    }

    @JsonProperty("log_id")
    public void setLogId(Integer logId) {
        this.logId = logId;
    }

    @JsonProperty("desc")
    public String getDesc() {
        return desc;
    }

    @JsonProperty("desc")
    public void setDesc(String desc) {
        this.desc = desc;
    }

    @JsonProperty("log_time_string")
    public String getLogTimeString() {
        return logTimeString;
    }

    @JsonProperty("log_time_string")
    public void setLogTimeString(String logTimeString) {
        this.logTimeString = logTimeString;
    }

    @JsonProperty("icon_uri")
    public IconURI getIconURI() {
        return iconURI;
    }

    @JsonProperty("icon_uri")
    public void setIconURI(IconURI iconURI) {
        this.iconURI = iconURI;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public Integer getId() {
        return getLogId();
    }

    @Override
    public Class<Logs> getParentClass() {
        return Logs.class;
    }

    // Returns a constant, so every Log reports the same key prefix whatever its id.
    @Override
    public String getKeyName() {
        return "log";
    }
}
