/*
 * Posts a LoginUDID2 to /didlogin and returns a LoginResponse2 with the session cookie copied in.
 * The constructor argument is stored by the base class as params[0], which loadDataFromNetwork
 * casts back.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.login.LoginResponse2;
import com.brinonix.homesys.datav2.login.LoginUDID2;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/*
 * Send LoginUDID2 and return the login response with its session cookie
 * 
 * */
public class LoginUDID2PostRequest  extends HomeSysAbstractRequest<LoginResponse2>
{
	String TAG = LoginUDID2PostRequest.class.getSimpleName();
 
	public LoginUDID2PostRequest (LoginUDID2 loginUDID)
	{
		super(LoginResponse2.class, loginUDID);
	}
	
	@Override
	public LoginResponse2 loadDataFromNetwork() throws Exception 
	{
		final HttpEntity<LoginUDID2> requestEntity = new HttpEntity<LoginUDID2>((LoginUDID2)params[0]);

		// exchange returns headers and body together, which the cookie step below needs.
		final ResponseEntity<LoginResponse2> response = getRestTemplate().
				exchange(HomeSysApplication.baseUri + "/didlogin", HttpMethod.POST, requestEntity, LoginResponse2.class);
		
		LoginResponse2 resultLoginResponse = response.getBody(); 
		List<String> cookie = response.getHeaders().get("Set-Cookie");
		// With several Set-Cookie values only the first is kept; with none, setCookie is not
		// called.
		if (cookie != null)
			resultLoginResponse.setCookie(cookie.get(0));
		
		return resultLoginResponse;
	}
	
	@Override
	protected String getUrl() 
	{
		// Matches the address used inline in loadDataFromNetwork.
		return HomeSysApplication.baseUri + "/didlogin";
	}

	@Override
	public String createCacheKey() {
		return null;
	}
	
}
