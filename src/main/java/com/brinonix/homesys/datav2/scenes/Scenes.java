/*
 * Wraps the JSON object whose "scenes" array holds Scene beans and acts as the ItemList<Scene>
 * container that Scene names as its parent. Jackson fills the list through setScenes, and getList
 * exposes that same list object to the base class.
 */
package com.brinonix.homesys.datav2.scenes;

import com.brinonix.homesys.datav2.ItemList;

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
        "scenes"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Scenes extends ItemList<Scene> {

    @JsonProperty("scenes")
    private List<Scene> scenes = new ArrayList<Scene>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    // Declared because adding the list constructor removes the implicit default one, which Jackson
    // needs in order to create the object before calling setters.
    public Scenes(){

    }

    // Keeps the caller's list itself, not a copy; passing null leaves scenes null, and NON_NULL
    // then omits it from output.
    public Scenes(List<Scene> scenes){
        this.scenes = scenes;
    }

    /**
     * @return The scenes
     */
    @JsonProperty("scenes")
    public List<Scene> getScenes() {
        return scenes;
    }

    /**
     * @param scenes The scenes
     */
    @JsonProperty("scenes")
    public void setScenes(List<Scene> scenes) {
        this.scenes = scenes;
    }

    @Override
    public boolean equals(Object obj) {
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

    // @JsonIgnore keeps Jackson from treating getList as a bean getter and writing the same array
    // a second time under a "list" key.
    @Override
    @JsonIgnore
    public List<Scene> getList() {
        return getScenes();
    }

}
