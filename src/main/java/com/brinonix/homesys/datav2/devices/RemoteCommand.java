/*
 * Binds one learnt remote command to and from JSON with Jackson: id, command and subdevice_id are
 * typed, other keys are kept in a side map and written back, and unset fields are left out when
 * written.
 */
package com.brinonix.homesys.datav2.devices;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * One learnt command of a remote: id (number keys match it), command name (other keys match
 * it) and the IR sub-device that plays it.
 */
@JsonPropertyOrder({
        "id",
        "command",
        "subdevice_id"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class RemoteCommand {

    // Integer rather than int, so a command without an id reads as null instead of 0 and is then
    // omitted on output.
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("command")
    private String command;
    // The JSON key subdevice_id is fixed by the annotation, so renaming the field leaves the key
    // unchanged.
    @JsonProperty("subdevice_id")
    private String subdeviceId;
    // Excluded as a field; the any-getter emits its entries as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    @JsonProperty("command")
    public String getCommand() {
        return command;
    }

    @JsonProperty("command")
    public void setCommand(String command) {
        this.command = command;
    }

    @JsonProperty("subdevice_id")
    public String getSubdeviceId() {
        return subdeviceId;
    }

    @JsonProperty("subdevice_id")
    public void setSubdeviceId(String subdeviceId) {
        this.subdeviceId = subdeviceId;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }
}
