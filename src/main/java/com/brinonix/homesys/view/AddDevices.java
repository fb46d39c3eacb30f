/*
 * Row model for a device in a subcategory list: it holds the shared default-settings list, the
 * installation texts and image paths, and the device type, all read back through getters.
 * AddDeviceListLevel3Activity builds these rows for ListAdapter_Level3.
 */
package com.brinonix.homesys.view;

import java.util.ArrayList;

public class AddDevices {
    /**
     * Stored as passed, not copied, so it is the caller's list and shows any entries the caller
     * adds later.
     */
    public ArrayList<Settings> default_settings;
    private String category,categoryArrayString, install_battery_text, install_binding_text,install_scene_text,install_binding_img, install_scene_img, install_battery_img, device_type;
    /**
     * The argument order is battery text, battery image, binding text, scene text, binding image,
     * scene image, then type; adjacent strings swapped by mistake would still compile.
     */
    public AddDevices(ArrayList<Settings> default_settings,String install_battery_text,String install_battery_img,String install_binding_text,String install_scene_text,String install_binding_img,String install_scene_img,String device_type){
        this.categoryArrayString = this.categoryArrayString;
        this.category = this.category;
        this.device_type = device_type;
        this.default_settings = default_settings;
        this.install_battery_text = install_battery_text;
        this.install_battery_img = install_battery_img;
        this.install_binding_text = install_binding_text;
        this.install_scene_text = install_scene_text;
        this.install_binding_img = install_binding_img;
        this.install_scene_img = install_scene_img;

    }


    public ArrayList<Settings> getDefault_settings() {
        return default_settings;
    }

    public String getCategory() {
        return category;
    }

    public String getDevice_type() {
        return device_type;
    }

    public String getCategoryArrayString(){
        return categoryArrayString;
    }

    /**
     * The getters drop the install_ prefix but return the install_ fields set in the constructor.
     */
    public String getBattery_text() {
        return install_battery_text;
    }

    public String getBattery_img() {
        return install_battery_img;
    }

    public String getBinding_text() {
        return install_binding_text;
    }

    public String getScene_text() {
        return install_scene_text;
    }

    public String getBinding_img() {
        return install_binding_img;
    }

    public String getScene_img() {
        return install_scene_img;
    }
}
