package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.devices.Remote;
import com.brinonix.homesys.datav2.devices.Remotes;
import com.brinonix.homesys.utils.Utils;

import java.util.Iterator;

public class RemotesGETRequest extends HomeSysAbstractGetRequest<Remotes>
{
	public RemotesGETRequest(Object... params) {
		super(Remotes.class, params);
	}

	@Override
	protected String getUrl() {
		return HomeSysApplication.baseUri + "/gateway/%s/remotes";
	}	
	
	@Override
	public String createCacheKey() {
		return "remotes-" + params[0];
	}
	
	/**
	 * Fetches the remotes list and then drops every remote whose type the app cannot map.
	 */
	@Override
	public Remotes loadDataFromNetwork() throws Exception {
	    // The params fill the %s of getUrl in order, so params[0] must be the gateway id.
	    Remotes data = getRestTemplate().getForObject( String.format(getUrl(), params), getResultType());
	    
	    // NOTE: this is to remove any remotes which we don't support or cannot determine their type
	    if(data.getRemotes()!=null) 
	    {
		    for(Iterator<Remote> iterator = data.getRemotes().iterator(); iterator.hasNext();) 
		    {
		    	Remote remote = iterator.next();
		    	try
		    	{
		    		// A type must match an enum constant name exactly, case included, or the
		    		// remote is dropped.
		    		Remote.REMOTE_TYPE_ENUM.valueOf(remote.getType()); // not interested in return value - just throwing an exception if null etc.
		    	}
		    	catch(Exception e)
		    	{
		    		// Removing through the iterator is what allows deletion while looping. Calling
		    		// remove on the list itself would throw ConcurrentModificationException.
		    		iterator.remove();
		    		Utils.debugger.logError("RemotesGETRequest", e.getMessage());
		    	}
		    }
	    }
	    
	    return data;	
	}	
	
}
