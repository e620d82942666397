/*
 * Public-field snapshot of device, screen, locale and network facts, filled by DeviceInfoCollect.
 */
package org.cocos2dx.javascript.model;

public class DeviceInfo {
    public String brand;
    public String model;
    public String manufacturer;
    public String osVersion;
    public int sdkInt;
    public int screenWidth;
    public int screenHeight;
    public float density;
    public String language;
    public String networkType;
}
