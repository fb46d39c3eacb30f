/*
 * Wraps the JSON object whose videos key holds an array of Video entries, and gives that array to
 * the ItemList base through getList. Unknown top-level keys are collected in additionalProperties
 * and written back out.
 */
package com.brinonix.homesys.datav2.videos;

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

@JsonPropertyOrder(
        {
                "videos"
        })
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Videos extends ItemList<Video> {
    // Holds the simple class name, "Videos"; it is an instance field with no annotation or
    // accessor.
    String TAG = Videos.class.getSimpleName();
    // Starts empty, so a new wrapper writes videos as an empty array. A null from JSON or from
    // setVideos replaces it, and getList then returns null.
    @JsonProperty("videos")
    private List<Video> videos = new ArrayList<Video>();
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Videos() {
    }

    // Keeps the caller's list object itself, so later changes to it show through this wrapper.
    public Videos(List<Video> videos) {
        this.videos = videos;
    }


    @JsonProperty("videos")
    public List<Video> getVideos() {
        return videos;
    }

    /**
     * @param videos The videos
     */
    @JsonProperty("videos")
    public void setVideos(List<Video> videos) {
        this.videos = videos;
    }

    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Returns the same list as getVideos. @JsonIgnore keeps it from being written a second time as
    // a list key.
    @JsonIgnore
    @Override
    public List<Video> getList() {
        return this.getVideos();
    }


}
