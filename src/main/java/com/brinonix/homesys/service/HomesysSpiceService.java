package com.brinonix.homesys.service;

import android.app.Application;

import com.brinonix.homesys.cache.HomeSysCacheManager;
import com.brinonix.homesys.rest.utils.AuthHeaderHttpRequestIntercept;
import com.octo.android.robospice.SpringAndroidSpiceService;
import com.octo.android.robospice.persistence.CacheManager;
import com.octo.android.robospice.persistence.binary.InFileBitmapObjectPersister;
import com.octo.android.robospice.persistence.exception.CacheCreationException;
import com.octo.android.robospice.persistence.springandroid.json.jackson.JacksonObjectPersisterFactory;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.http.converter.json.MappingJacksonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

/**
 * The SpiceService HomesysSpiceManager binds. Its RestTemplate reads and writes JSON with Jackson
 * 1.x (images through BitmapHttpMessageConverter) and sends every call through
 * AuthHeaderHttpRequestIntercept; its cache is a HomeSysCacheManager that keeps bitmaps in files
 * and everything else as Jackson JSON files.
 */
public class HomesysSpiceService extends SpringAndroidSpiceService {

    @Override
    public CacheManager createCacheManager(Application application) throws CacheCreationException {
        CacheManager cacheManager = new HomeSysCacheManager();
        // The bitmap persister goes first: the Jackson factory would take any class.
        cacheManager.addPersister(new InFileBitmapObjectPersister(application));
        cacheManager.addPersister(new JacksonObjectPersisterFactory(application));
        return cacheManager;
    }

    @Override
    public RestTemplate createRestTemplate() {
        RestTemplate restTemplate = new RestTemplate();

        List<HttpMessageConverter<?>> converters = new ArrayList<HttpMessageConverter<?>>();
        converters.add(new MappingJacksonHttpMessageConverter());
        converters.add(new BitmapHttpMessageConverter());
        restTemplate.setMessageConverters(converters);

        List<ClientHttpRequestInterceptor> interceptors = new ArrayList<ClientHttpRequestInterceptor>();
        interceptors.add(new AuthHeaderHttpRequestIntercept(getApplicationContext()));
        restTemplate.setInterceptors(interceptors);

        return restTemplate;
    }
}
