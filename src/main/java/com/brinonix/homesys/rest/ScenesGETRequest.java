/*
 * Fetches a gateway's scene list, and the TYPE given at construction picks which of three server
 * paths is read.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.scenes.Scenes;

public class ScenesGETRequest extends HomeSysAbstractGetRequest<Scenes> {

    public enum TYPE {ALL, STANDALONE, TRIGGERED}

    private Integer gatewayId;
    private TYPE type;


    public ScenesGETRequest(Integer pGatewayId, TYPE pType) {
        super(Scenes.class);
        gatewayId = pGatewayId;
        type = pType;
    }

    @Override
    public Scenes loadDataFromNetwork() throws Exception {
        String url;
        // A null type throws NullPointerException here, before any network call; STANDALONE and
        // the default branch share the plain /scenes path.
        switch (type) {
            case STANDALONE:
                url = HomeSysApplication.baseUri + "/gateway/%s/scenes";
                break;
            case TRIGGERED:
                url = HomeSysApplication.baseUri + "/gateway/%s/scenes/triggered";
                break;
            case ALL:
                url = HomeSysApplication.baseUri + "/gateway/%s/scenes/all";
                break;
            default:
                url = HomeSysApplication.baseUri + "/gateway/%s/scenes";
                break;
        }
        // The single %s in each path takes the gateway id, e.g. gateway 5 with TRIGGERED gives
        // baseUri + "/gateway/5/scenes/triggered".
        return getRestTemplate().getForObject(String.format(url, gatewayId), Scenes.class);
    }


    @Override
    public String createCacheKey() {
        // Nothing separates id and type, e.g. gateway 5 with ALL gives "scenes-5ALL", so each
        // gateway and type pair gets its own key.
        return "scenes-" + gatewayId + type;
    }

    @Override
    protected String getUrl() {
        return null;
    }
}
