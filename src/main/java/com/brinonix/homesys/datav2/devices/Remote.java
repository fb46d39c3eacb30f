/*
 * A remote as read from and written to JSON with Jackson 1.x: an id, a type string, a display name
 * and a list of commands, with any unrecognised keys kept so they are written back out. Nested
 * enums turn the type string into display data: a title text, two drawable resource ids and a
 * connection status number. getPictoResId and getDetailId look the stored type up by constant name
 * in the matching enum, so the type text must equal a constant name. getParentClass and getKeyName
 * give the Item base class the Remotes container type and the key "remote".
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
 * Output keys come in this fixed order, and NON_NULL leaves out any null field instead of writing
 * it as null.
 */
@JsonPropertyOrder({ "id", "type", "name", "commands" })
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Remote extends Item<Remotes> {
    private static final String TAG = Remote.class.getSimpleName();
    // The map itself is never written as a key. The any-setter fills it and the any-getter writes
    // its entries back out as top-level keys.
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<>();
    @JsonProperty("id")
    private Integer id;
    @JsonProperty("type")
    private String type;
    @JsonProperty("name")
    private String name;
    // Starts as an empty list, so a newly built remote returns a non-null list. setCommands can
    // still store null, and NON_NULL then leaves the key out.
    @JsonProperty("commands")
    private List<RemoteCommand> commands = new ArrayList<>();

    /**
     * @return
     * The id
     */
    @Override
    @JsonProperty("id")
    public Integer getId() {
        return id;
    }

    /**
     * @param id
     * The id
     */
    @JsonProperty("id")
    public void setId(Integer id) {
        this.id = id;
    }

    /**
     * @return
     * The type
     */
    @JsonProperty("type")
    public String getType() {
        return type;
    }

    /**
     * @param type
     * The type
     */
    @JsonProperty("type")
    public void setType(String type) {
        this.type = type;
    }

    @JsonProperty("name")
    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return
     * The commands
     */
    @JsonProperty("commands")
    public List<RemoteCommand> getCommands() {
        return commands;
    }

    /**
     * @param commands
     * The commands
     */
    @JsonProperty("commands")
    public void setCommands(List<RemoteCommand> commands) {
        this.commands = commands;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    // Jackson calls this for each JSON key that matches no property. A repeated key replaces the
    // earlier value.
    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Each value string equals its constant's name, so getValue() and name() give the same text.
    public enum SIGNAL_TYPE_ENUM {
        UNET("UNET"), ONET("ONET"), HNET("HNET"), WIFI("WIFI"), ETHERNET("ETHERNET"), ZIGBEE("ZIGBEE"), ZWAVE("ZWAVE"), BLUETOOTH("BLUETOOTH");

        private String value;

        SIGNAL_TYPE_ENUM(String sttate) {
            this.value = sttate;
        }

        public String getValue() {
            return value;
        }
    }

    // The values match the constant names, so a type string such as "AIR_REMOTE" resolves with
    // valueOf in the lookups below.
    public enum REMOTE_TYPE_ENUM {
        TV_REMOTE("TV_REMOTE"), AIR_REMOTE("AIR_REMOTE"), OTHER_REMOTE("OTHER_REMOTE");

        private String value;

        REMOTE_TYPE_ENUM(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    // The constant names match REMOTE_TYPE_ENUM, so a type string picks a title by name, for
    // example OTHER_REMOTE gives "Other Remote".
    public enum REMOTE_TITLE_ENUM {
        TV_REMOTE("TV Remote"), AIR_REMOTE("AIR Remote"), OTHER_REMOTE("Other Remote");

        private String value;

        REMOTE_TITLE_ENUM(String type) {
            this.value = type;
        }

        public String getValue() {
            return value;
        }
    }

    // The constants share names with REMOTE_TYPE_ENUM, so valueOf(getType()) selects the icon
    // directly.
    public enum REMOTE_PICTO_ENUM {
        TV_REMOTE(R.drawable.picto_tv_remote), AIR_REMOTE(R.drawable.picto_air_remote), OTHER_REMOTE(R.drawable.picto_other_remote);

        private int pictoValue;

        REMOTE_PICTO_ENUM(int type) {
            this.pictoValue = type;
        }

        public int getPictoResId() {
            return pictoValue;
        }

    }

    public enum REMOTE_DETAIL_ENUM {
        TV_REMOTE(R.drawable.tv_remote_details), AIR_REMOTE(R.drawable.air_remote_details), OTHER_REMOTE(R.drawable.other_remote_details);

        private int pictoValue;

        REMOTE_DETAIL_ENUM(int type) {
            this.pictoValue = type;
        }

        public int getPictoResId() {
            return pictoValue;
        }
    }

    // The connection state as a number: DECONNECTED is 0 and CONNECTED is 1.
    public enum REMOTE_STATUS_ENUM {
        DECONNECTED(0), CONNECTED(1);

        private Integer value;

        REMOTE_STATUS_ENUM(Integer type) {
            this.value = type;
        }

        public Integer getValue() {
            return value;
        }
    }

    // This uses none of the remote's own fields and returns the text of the given constant. A null
    // argument throws NullPointerException.
    public String getTitle(REMOTE_TITLE_ENUM titleEnum) {
        return titleEnum.getValue();
    }

    // The if chain only logs. The result comes from the final name lookup, for example "TV_REMOTE"
    // gives R.drawable.picto_tv_remote. Matching is exact and case-sensitive: any other text makes
    // valueOf throw IllegalArgumentException, and a null type throws NullPointerException.
    public int getPictoResId() {
        Utils.debugger.logDebug(TAG, "remote id:" + getId() + "remote type : " + getType() + " info : " + getName());
        if (REMOTE_TYPE_ENUM.valueOf(getType()).equals(REMOTE_TYPE_ENUM.TV_REMOTE)) {
            Utils.debugger.logDebug(TAG, "TV REMOTE : ");
        } else if (REMOTE_TYPE_ENUM.valueOf(getType()).equals(REMOTE_TYPE_ENUM.AIR_REMOTE)) {
            Utils.debugger.logDebug(TAG, "AIR REMOTE : ");
        } else if (REMOTE_TYPE_ENUM.valueOf(getType()).equals(REMOTE_TYPE_ENUM.OTHER_REMOTE)) {
            Utils.debugger.logDebug(TAG, "OTHER REMOTE : ");
        }
        return REMOTE_PICTO_ENUM.valueOf(getType()).getPictoResId();

    }

    // This works the same way as getPictoResId but reads REMOTE_DETAIL_ENUM, for example
    // "AIR_REMOTE" gives R.drawable.air_remote_details. It throws on the same unknown or null type
    // strings.
    public int getDetailId() {
        Utils.debugger.logDebug(TAG, "remote id:" + getId() + "remote type : " + getType() + " info : " + getName());
        if (REMOTE_TYPE_ENUM.valueOf(getType()).equals(REMOTE_TYPE_ENUM.TV_REMOTE)) {
            Utils.debugger.logDebug(TAG, "TV REMOTE : ");
        } else if (REMOTE_TYPE_ENUM.valueOf(getType()).equals(REMOTE_TYPE_ENUM.AIR_REMOTE)) {
            Utils.debugger.logDebug(TAG, "AIR REMOTE : ");
        } else if (REMOTE_TYPE_ENUM.valueOf(getType()).equals(REMOTE_TYPE_ENUM.OTHER_REMOTE)) {
            Utils.debugger.logDebug(TAG, "OTHER REMOTE : ");
        }
        return REMOTE_DETAIL_ENUM.valueOf(getType()).getPictoResId();
    }

    @Override
    public Class<Remotes> getParentClass() {
        return Remotes.class;
    }

    @Override
    public String getKeyName() {
        return "remote";
    }
}
