/*
 * Posts the Login given to the constructor to /login and returns the decoded LoginResponse
 * carrying the session cookie; the login travels through the base class as params[0].
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.login.Login;
import com.brinonix.homesys.datav2.login.LoginResponse;

import java.util.List;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

/*
 * Send Login and return the login response with its session cookie
 * 
 * */
public class LoginPostRequest  extends HomeSysAbstractRequest<LoginResponse>
{
	String TAG = LoginPostRequest.class.getSimpleName();
 
	public LoginPostRequest (Login login)
	{
		super(LoginResponse.class, login);
	}
	
	@Override
	public LoginResponse loadDataFromNetwork() throws Exception 
	{
		final HttpEntity<Login> requestEntity = new HttpEntity<Login>((Login)params[0]);

		// The full ResponseEntity is kept so both the body and the Set-Cookie header can be read.
		final ResponseEntity<LoginResponse> response = getRestTemplate().
				exchange(HomeSysApplication.baseUri + "/login", HttpMethod.POST, requestEntity, LoginResponse.class);
		
		LoginResponse resultLoginResponse = response.getBody(); 
		List<String> cookie = response.getHeaders().get("Set-Cookie");
		// A missing Set-Cookie header leaves the cookie as decoded; otherwise only its first value
		// is stored.
		if (cookie != null)
			resultLoginResponse.setCookie(cookie.get(0));
		
		return resultLoginResponse;
	}
	
	@Override
	protected String getUrl() 
	{
		return HomeSysApplication.baseUri + "/login";
	}

	@Override
	public String createCacheKey() {
		return null;
	}
	
}
