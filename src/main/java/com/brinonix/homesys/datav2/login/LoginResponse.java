/*
 * Maps a login reply into typed fields that Jackson fills through the annotated setters. Keys not
 * listed here are kept in additionalProperties. The cookie is a separate, JSON-ignored field that
 * is set by hand after parsing, so a freshly deserialized instance has a null cookie until that
 * step runs. LoginResponse2 and LoginUDIDResponse extend this class to reuse the same fields for
 * other login replies.
 */
package com.brinonix.homesys.datav2.login;

import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.annotate.JsonAnyGetter;
import org.codehaus.jackson.annotate.JsonAnySetter;
import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.annotate.JsonPropertyOrder;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Reply of a login. error_id 0 means logged in; GDPR "0" means the user has not accepted the
 * policy yet. x_login ("user@domain") and x_server ("host:port") are the XMPP account and server.
 * The session cookie comes from the reply's header, not from the JSON.
 */
@JsonPropertyOrder({
        "error_id",
        "error_desc",
        "GDPR",
        "user_id",
        "user_level",
        "x_login",
        "x_server",
        "sms_support",
        "outcall_support"
})
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoginResponse {

    // Boxed, so a reply without error_id leaves it null rather than 0. Comparing it as an int
    // unboxes it, which throws NullPointerException when the key was missing.
    @JsonProperty("error_id")
    private Integer errorId;
    @JsonProperty("error_desc")
    private String errorDesc;
    // Kept as text, so the policy check compares with the string "0", not with a number.
    @JsonProperty("GDPR")
    private String gdpr;
    @JsonProperty("user_id")
    private Integer userID;
    @JsonProperty("user_level")
    private String userLevel;
    @JsonProperty("x_login")
    private String xLogin;
    @JsonProperty("x_server")
    private String xServer;
    // Primitive boolean: a reply without sms_support leaves it false. NON_NULL never drops it on
    // output, because a primitive cannot be null.
    @JsonProperty("sms_support")
    private boolean smsSupport;
    // Same rule as sms_support: a missing key reads as false, and the value is always written.
    @JsonProperty("outcall_support")
    private boolean outCallSupport;
    @JsonIgnore
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    @JsonProperty("error_id")
    public Integer getErrorId() {
        return errorId;
    }

    @JsonProperty("error_id")
    public void setErrorId(Integer errorId) {
        this.errorId = errorId;
    }

    @JsonProperty("error_desc")
    public String getErrorDesc() {
        return errorDesc;
    }

    @JsonProperty("error_desc")
    public void setErrorDesc(String errorDesc) {
        this.errorDesc = errorDesc;
    }

    @JsonProperty("GDPR")
    public String getGDPR() {
        return gdpr;
    }

    @JsonProperty("GDPR")
    public void setGDPR(String gdpr) {
        this.gdpr = gdpr;
    }

    @JsonProperty("user_id")
    public Integer getUserID() {
        return userID;
    }

    @JsonProperty("user_id")
    public void setUserID(Integer userID) {
        this.userID = userID;
    }

    @JsonProperty("user_level")
    public String getUserLevel() {
        return userLevel;
    }

    @JsonProperty("user_level")
    public void setUserLevel(String userLevel) {
        this.userLevel = userLevel;
    }

    @JsonProperty("x_login")
    public String getXLogin() {
        return xLogin;
    }

    @JsonProperty("x_login")
    public void setXLogin(String xLogin) {
        this.xLogin = xLogin;
    }

    @JsonProperty("x_server")
    public String getXServer() {
        return xServer;
    }

    @JsonProperty("x_server")
    public void setXServer(String xServer) {
        this.xServer = xServer;
    }

    @JsonProperty("sms_support")
    public boolean getSMSSupport() {
        return smsSupport;
    }

    @JsonProperty("sms_support")
    public void setSMSSupport(boolean smsSupport) {
        this.smsSupport = smsSupport;
    }

    @JsonProperty("outcall_support")
    public boolean getOutCallSupport() {
        return outCallSupport;
    }

    @JsonProperty("outcall_support")
    public void setOutCallSupport(boolean outCallSupport) {
        this.outCallSupport = outCallSupport;
    }

    // Returns the live map, not a copy, so entries a caller adds here are written out as extra
    // top-level keys on serialization.
    @JsonAnyGetter
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    @JsonAnySetter
    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

    // Not in the JSON: the request classes set it from the reply's first Set-Cookie header.
    @JsonIgnore
    private String cookie;

    // @JsonIgnore on the accessors as well as the field keeps Jackson from writing a "cookie" key
    // or taking one from the body. Since the field is private, only setCookie fills it.
    @JsonIgnore
    public String getCookie() {
        return cookie;
    }

    @JsonIgnore
    public void setCookie(String cookie) {
        this.cookie = cookie;
    }
}
