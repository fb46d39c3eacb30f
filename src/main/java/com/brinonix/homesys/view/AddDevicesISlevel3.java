/*
 * Row model for one entry of a category list, built by AddDeviceListActivity. Besides the
 * installation texts, images and device type, it records where the entry sits: the first-level
 * category name and index, and the second-level name. It also carries an isLevel3 flag held as
 * text and an icon name, all read back through getters.
 */
package com.brinonix.homesys.view;

import java.util.ArrayList;

public class AddDevicesISlevel3 {


    public ArrayList<Settings> default_settings;
    /**
     * isLevel3 is a string, not a boolean; AddDeviceListActivity sets the literal "true" only for
     * entries without a "categories" array.
     */
    private String level1_category,level2_category,install_battery_text, install_binding_text,install_scene_text,isLevel3, install_binding_img, install_scene_img, install_battery_img, device_type,add_device_icon;
    /**
     * Index of the first-level category element in the devices array, kept with its name so the
     * entry's position can be rebuilt.
     */
    private int level1_item;

    /**
     * After the four location and flag arguments, the argument order matches AddDevices.
     * add_device_icon comes last and is either the entry's key or the text stripped from names(),
     * depending on the branch in AddDeviceListActivity.
     */
    public AddDevicesISlevel3(String level1_category, int level1_item, String level2_category, String isLevel3, ArrayList<Settings> default_settings, String install_battery_text, String install_battery_img, String install_binding_text, String install_scene_text, String install_binding_img, String install_scene_img, String device_type,String add_device_icon){
        this.level1_item = level1_item;
        this.level1_category = level1_category;
        this.level2_category = level2_category;
        this.isLevel3 = isLevel3;
        this.device_type = device_type;
        // Stored as passed, not copied: every row built in the same AddDeviceListActivity run
        // holds this same list.
        this.default_settings = default_settings;

        this.install_battery_text = install_battery_text;
        this.install_battery_img = install_battery_img;
        this.install_binding_text = install_binding_text;
        this.install_scene_text = install_scene_text;
        this.install_binding_img = install_binding_img;
        this.install_scene_img = install_scene_img;
        this.add_device_icon = add_device_icon;

    }

    public int getLevel1_item(){
        return level1_item;
    }

    public String getAdd_device_icon(){
        return add_device_icon;
    }

    public String getLevel2_category(){
        return level2_category;
    }

    public String getLevel1_category(){
        return level1_category;
    }

    public String getIsLevel3(){
        return isLevel3;
    }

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

    public String getDevice_type() {
        return device_type;
    }

    /**
     * Returns the shared list itself, so changes made through it are seen by every row that holds
     * it.
     */
    public ArrayList<Settings> getDefault_settings() {
        return default_settings;
    }
}
