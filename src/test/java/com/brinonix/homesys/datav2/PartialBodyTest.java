/*
 * Serializes a settings wrapper with a single field set and compares the JSON text exactly, so any
 * extra key, a null entry or a changed key name fails the test.
 */
package com.brinonix.homesys.datav2;

import static org.junit.Assert.assertEquals;

import com.brinonix.homesys.datav2.devices.DeviceSettings;
import com.brinonix.homesys.datav2.devices.DeviceSettingsData;
import com.brinonix.homesys.datav2.gateway.GatewaySettings;
import com.brinonix.homesys.datav2.gateway.GatewaySettingsData;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.Test;

/** A settings PUT (API #13, #16) carries only the fields the screen changed, so the rest stays as stored. */
public class PartialBodyTest {

    /**
     * A plain ObjectMapper with default settings, so leaving unset fields out has to come from the
     * data classes themselves.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    @Test
    public void gatewaySettingsBodyHoldsOnlyTheChangedField() throws Exception {
        GatewaySettings settings = new GatewaySettings();
        settings.setAlarmMode("ARM");
        GatewaySettingsData data = new GatewaySettingsData();
        data.setGatewaySettings(settings);
        // The expected keys are snake_case while the setters are camelCase, so the mapping of
        // names is checked as well.
        assertEquals("{\"gateway_settings\":{\"alarm_mode\":\"ARM\"}}", mapper.writeValueAsString(data));
    }

    @Test
    public void deviceSettingsBodyHoldsOnlyTheChangedField() throws Exception {
        DeviceSettings settings = new DeviceSettings();
        settings.setName("Hall");
        DeviceSettingsData data = new DeviceSettingsData();
        data.setDeviceSettings(settings);
        assertEquals("{\"device_settings\":{\"name\":\"Hall\"}}", mapper.writeValueAsString(data));
    }
}
