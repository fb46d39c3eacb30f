package com.brinonix.homesys.datav2.login;

import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Reply of the UDID + muid login: the LoginResponse fields plus xmpp_p, the XMPP password used
 * as it is (no hashing) for this kind of login.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoginResponse2 extends LoginResponse {

    @JsonProperty("xmpp_p")
    private String xmppP;

    @JsonProperty("xmpp_p")
    public String getXmpp_p() {
        return xmppP;
    }

    @JsonProperty("xmpp_p")
    public void setXmpp_p(String xmppP) {
        this.xmppP = xmppP;
    }
}
