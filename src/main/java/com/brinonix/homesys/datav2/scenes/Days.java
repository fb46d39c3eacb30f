/*
 * Seven optional integer values, one per weekday key from "su" to "sa", forming the days part of a
 * scene's Conditions. Output lists the days Sunday first, as fixed by the property order, and
 * omits any that are null. A key outside the seven, such as "thu", does not make the read fail:
 * the any-setter stores it in additionalProperties and the any-getter writes it back unchanged.
 */
package com.brinonix.homesys.datav2.scenes;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

@JsonPropertyOrder({
        "su",
        "mo",
        "tu",
        "we",
        "th",
        "fr",
        "sa"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class Days {

    @JsonProperty("su")
    private Integer su;
    @JsonProperty("mo")
    private Integer mo;
    @JsonProperty("tu")
    private Integer tu;
    @JsonProperty("we")
    private Integer we;
    @JsonProperty("th")
    private Integer th;
    @JsonProperty("fr")
    private Integer fr;
    @JsonProperty("sa")
    private Integer sa;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    /**
     * @return The su
     */
    @JsonProperty("su")
    public Integer getSu() {
        return su;
    }

    /**
     * @param su The su
     */
    @JsonProperty("su")
    public void setSu(Integer su) {
        this.su = su;
    }

    /**
     * @return The mo
     */
    @JsonProperty("mo")
    public Integer getMo() {
        return mo;
    }

    /**
     * @param mo The mo
     */
    @JsonProperty("mo")
    public void setMo(Integer mo) {
        this.mo = mo;
    }

    /**
     * @return The tu
     */
    @JsonProperty("tu")
    public Integer getTu() {
        return tu;
    }

    /**
     * @param tu The tu
     */
    @JsonProperty("tu")
    public void setTu(Integer tu) {
        this.tu = tu;
    }

    /**
     * @return The we
     */
    @JsonProperty("we")
    public Integer getWe() {
        return we;
    }

    /**
     * @param we The we
     */
    @JsonProperty("we")
    public void setWe(Integer we) {
        this.we = we;
    }

    /**
     * @return The th
     */
    @JsonProperty("th")
    public Integer getTh() {
        return th;
    }

    /**
     * @param th The th
     */
    @JsonProperty("th")
    public void setTh(Integer th) {
        this.th = th;
    }

    /**
     * @return The fr
     */
    @JsonProperty("fr")
    public Integer getFr() {
        return fr;
    }

    /**
     * @param fr The fr
     */
    @JsonProperty("fr")
    public void setFr(Integer fr) {
        this.fr = fr;
    }

    /**
     * @return The sa
     */
    @JsonProperty("sa")
    public Integer getSa() {
        return sa;
    }

    /**
     * @param sa The sa
     */
    @JsonProperty("sa")
    public void setSa(Integer sa) {
        this.sa = sa;
    }

    @Override
    public boolean equals(Object obj) {
        // Field-by-field comparison uses Integer.equals, so a day set to 0 and the same day left
        // null count as different.
        return EqualsBuilder.reflectionEquals(this, obj);
    }

    /**
     * @return The additionalProperties
     */
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        // Returns the live map, not a copy; entries added through it are written out on the next
        // serialization.
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
