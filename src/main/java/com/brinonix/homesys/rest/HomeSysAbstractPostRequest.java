package com.brinonix.homesys.rest;

import com.brinonix.homesys.datav2.response.GenericResponse;

public abstract class HomeSysAbstractPostRequest extends HomeSysAbstractRequest<GenericResponse> {

	protected HomeSysAbstractPostRequest(Class<GenericResponse> resultType, Object... params) {
		super(resultType, params);
	}

	@Override
	public GenericResponse loadDataFromNetwork() throws Exception {

		// All params but the last are URL format arguments; the last one is the request body
		String[] urlArgs = new String[this.params.length];

		// The last param is the request body, so the loop stops one short. The unfilled last slot
		// of urlArgs is only used if getUrl() has that many placeholders.
		for (int i = 0; i < this.params.length - 1; i++) {
			urlArgs[i] = params[i].toString();
		}

		return getRestTemplate().postForObject(String.format(getUrl(), (Object[]) urlArgs), params[this.params.length - 1], GenericResponse.class);
	}

}
