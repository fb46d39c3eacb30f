/*
 * Posts the LoginUDID given to the constructor to /didlogin and returns the decoded LoginResponse
 * with the session cookie attached. The constructor hands the login to HomeSysAbstractRequest, and
 * loadDataFromNetwork reads it back as params[0].
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.login.LoginResponse;
import com.brinonix.homesys.datav2.login.LoginUDID;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/*
 * Send LoginUDID and return the login response with its session cookie
 * 
 * */
public class LoginMainUDIDPostRequest  extends HomeSysAbstractRequest<LoginResponse>
{
	String TAG = LoginMainUDIDPostRequest.class.getSimpleName();
 
	public LoginMainUDIDPostRequest (LoginUDID login)
	{
		super(LoginResponse.class, login);
	}
	
	@Override
	public LoginResponse loadDataFromNetwork() throws Exception 
	{
		final HttpEntity<LoginUDID> requestEntity = new HttpEntity<LoginUDID>((LoginUDID)params[0]);

		// exchange is used instead of postForObject because the response headers are needed as
		// well as the body.
		final ResponseEntity<LoginResponse> response = getRestTemplate().
				exchange(HomeSysApplication.baseUri + "/didlogin", HttpMethod.POST, requestEntity, LoginResponse.class);
		
		LoginResponse resultLoginResponse = response.getBody(); 
		List<String> cookie = response.getHeaders().get("Set-Cookie");
		// Only the first Set-Cookie value is copied; when the header is absent the response's
		// cookie is left as decoded.
		if (cookie != null)
			resultLoginResponse.setCookie(cookie.get(0));
		
		return resultLoginResponse;
	}
	
	@Override
	protected String getUrl() 
	{
		return HomeSysApplication.baseUri + "/didlogin";
	}

	@Override
	public String createCacheKey() {
		return null;
	}
	
}
