/*
 * Maps a gateway's log reply, which is a list of Log entries plus a count. getList exposes that
 * list to the ItemList base and hands back the same list object that the logs property holds. The
 * count is taken from the JSON as sent; nothing here keeps it equal to the list size.
 */
package com.brinonix.homesys.datav2.logs;

import com.brinonix.homesys.datav2.ItemList;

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
 * A gateway's event log: its entries and their count.
 */
@JsonPropertyOrder({
        "logs",
        "log_count"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Logs extends ItemList<Log> {

    // Starts as an empty ArrayList, so a reply without "logs" gives an empty list. A reply with
    // "logs": null makes setLogs store null instead.
    @JsonProperty("logs")
    private List<Log> logs = new ArrayList<Log>();
    // Primitive int: 0 when log_count is missing, and always written even under NON_NULL.
    @JsonProperty("log_count")
    private int logCount;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("logs")
    public List<Log> getLogs() {
        return logs;
    }

    @JsonProperty("logs")
    public void setLogs(List<Log> logs) {
        this.logs = logs;
    }

    @JsonProperty("log_count")
    public int getLogCount() {
        return logCount;
    }

    @JsonProperty("log_count")
    public void setLogCount(int logCount) {
        this.logCount = logCount;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Ignored so the list is not written a second time under a "list" key.
    @JsonIgnore
    @Override
    public List<Log> getList() {
        // Returns the field itself, not a copy, so changes made through getList show up in getLogs
        // and in the serialized "logs".
        return getLogs();
    }
}
