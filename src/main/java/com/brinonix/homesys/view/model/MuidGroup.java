/*
 * Pairs an int muid with a list of GatewayUDID values. The setter stores the given list reference
 * itself, and serializing the object also needs every listed element to be serializable.
 */
package com.brinonix.homesys.view.model;

import com.brinonix.homesys.datav2.gateway.GatewayUDID;

import java.io.Serializable;
import java.util.List;

public class MuidGroup implements Serializable {

    private int muid;
    private List<GatewayUDID> Gateways;

    public void setMuid(final int muid) {
        this.muid = muid;
    }

    public int getMuid() {
        return this.muid;
    }

    public void setGateways(final List<GatewayUDID> gateways) {
        this.Gateways = gateways;
    }

    public List<GatewayUDID> getGateways() {
        return this.Gateways;
    }
}
