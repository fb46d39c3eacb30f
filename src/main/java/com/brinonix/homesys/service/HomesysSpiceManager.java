package com.brinonix.homesys.service;

import com.octo.android.robospice.SpiceManager;

/**
 * The app's one SpiceManager (HomeSysApplication.spiceManager): every RoboSpice request and cache
 * access goes through HomesysSpiceService.
 */
public class HomesysSpiceManager extends SpiceManager {

    public HomesysSpiceManager() {
        super(HomesysSpiceService.class);
    }
}
