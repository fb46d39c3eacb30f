package com.brinonix.homesys.datav2.login;

import org.codehaus.jackson.map.annotate.JsonSerialize;

/**
 * Reply of POST /didlogin as LoginUDIDPostRequest reads it: the same fields as LoginResponse.
 */
@JsonSerialize(include = JsonSerialize.Inclusion.NON_NULL)
public class LoginUDIDResponse extends LoginResponse {
}
