/*
 * Describes one scene: its id, name and description, the device id and integer subtype that
 * trigger it, a list of order strings and an optional Conditions tree. It is a Jackson bean like
 * the nested classes and also extends Item<Scenes>, supplying the three values that base class
 * asks for: the id, the parent container type and a key name.
 */
package com.brinonix.homesys.datav2.scenes;

import com.brinonix.homesys.datav2.Item;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
        "scene_id",
        "scene_name",
        "scene_description",
        "trigger_device_id",
        "trigger_subtype",
        "scene_orders",
        "conditions"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Scene extends Item<Scenes>{

    @JsonProperty("scene_id")
    private Integer sceneId;
    @JsonProperty("scene_name")
    private String sceneName;
    @JsonProperty("scene_description")
    private String sceneDescription;
    @JsonProperty("trigger_device_id")
    private Integer triggerDeviceId;
    @JsonProperty("trigger_subtype")
    private Integer triggerSubtype;
    @JsonProperty("scene_orders")
    private List<String> sceneOrders = new ArrayList<String>();
    @JsonProperty("conditions")
    private Conditions conditions;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The sceneId
     */
    @JsonProperty("scene_id")
    public Integer getSceneId() {
        return sceneId;
    }

    /**
     * @param sceneId The scene_id
     */
    @JsonProperty("scene_id")
    public void setSceneId(Integer sceneId) {
        this.sceneId = sceneId;
    }

    /**
     * @return The sceneName
     */
    @JsonProperty("scene_name")
    public String getSceneName() {
        return sceneName;
    }

    /**
     * @param sceneName The scene_name
     */
    @JsonProperty("scene_name")
    public void setSceneName(String sceneName) {
        this.sceneName = sceneName;
    }

    /**
     * @return The sceneDescription
     */
    @JsonProperty("scene_description")
    public String getSceneDescription() {
        return sceneDescription;
    }

    /**
     * @param sceneDescription The scene_description
     */
    @JsonProperty("scene_description")
    public void setSceneDescription(String sceneDescription) {
        this.sceneDescription = sceneDescription;
    }

    /**
     * @return The triggerDeviceId
     */
    @JsonProperty("trigger_device_id")
    public Integer getTriggerDeviceId() {
        return triggerDeviceId;
    }

    /**
     * @param triggerDeviceId The trigger_device_id
     */
    @JsonProperty("trigger_device_id")
    public void setTriggerDeviceId(Integer triggerDeviceId) {
        this.triggerDeviceId = triggerDeviceId;
    }

    /**
     * @return The triggerSubtype
     */
    @JsonProperty("trigger_subtype")
    public Integer getTriggerSubtype() {
        return triggerSubtype;
    }

    /**
     * @param triggerSubtype The trigger_subtype
     */
    @JsonProperty("trigger_subtype")
    public void setTriggerSubtype(Integer triggerSubtype) {
        this.triggerSubtype = triggerSubtype;
    }

    /**
     * @return The sceneOrders
     */
    @JsonProperty("scene_orders")
    public List<String> getSceneOrders() {
        // Hands out the live list; adding an order through it changes this scene directly, with no
        // copy made.
        return sceneOrders;
    }

    /**
     * @param sceneOrders The scene_orders
     */
    @JsonProperty("scene_orders")
    public void setSceneOrders(List<String> sceneOrders) {
        // Stores the given reference, so later changes the caller makes to that list show up in
        // this scene.
        this.sceneOrders = sceneOrders;
    }

    /**
     * @return The conditions
     */
    @JsonProperty("conditions")
    public Conditions getConditions() {
        return conditions;
    }

    /**
     * @param conditions The conditions
     */
    @JsonProperty("conditions")
    public void setConditions(Conditions conditions) {
        this.conditions = conditions;
    }

    @Override
    public boolean equals(Object obj) {
        // Reflective equality also walks up into the superclass's non-transient fields and
        // compares sceneOrders with List.equals, so the same orders in a different sequence make
        // two scenes unequal.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * @return The additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    @Override
    public Object getId() {
        // Returns the boxed scene_id as Object, or null while scene_id is unset, so code keyed on
        // getId must allow for null.
        return getSceneId();
    }

    @Override
    public Class<Scenes> getParentClass() {
        // Matches the Scenes extends ItemList<Scene> declaration, pairing each scene with the
        // container type that lists it.
        return Scenes.class;
    }

    @Override
    public String getKeyName() {
        // The same constant for every instance, independent of any field value.
        return "scene";
    }


}
