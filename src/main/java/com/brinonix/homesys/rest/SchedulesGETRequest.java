/*
 * Reads a gateway's automation schedules by handing the constructor arguments and this URL
 * template to HomeSysAbstractGetRequest.
 */
package com.brinonix.homesys.rest;

import com.brinonix.homesys.HomeSysApplication;
import com.brinonix.homesys.datav2.schedule_automation.Schedules;

public class SchedulesGETRequest extends HomeSysAbstractGetRequest<Schedules> {

    public SchedulesGETRequest(Object... pParams) {
        super(Schedules.class, pParams);
    }

    public String createCacheKey() {
        // Needs at least two params, e.g. (4, 2) gives "schedules-4-2"; with fewer it throws
        // ArrayIndexOutOfBoundsException.
        return "schedules-" + params[0] + "-" + params[1];
    }

    @Override
    protected String getUrl() {
        return HomeSysApplication.baseUri + "/gateway/%s/schedules/%s/automation";
    }
}
