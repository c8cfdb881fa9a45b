package com.pritevik.storylocker.entity;

public class Client {
    private String mobileNumber;
    private String deviceName;
    private String screenSize;
    private String birthday;
    private String province;
    private String iccid;
    private String city;
    private String imei;
    private String mac;
    private String sex;
    private String os;


    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getScreenSize() {
        return screenSize;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getProvince() {
        return province;
    }

    public String getIccid() {
        return iccid;
    }

    public String getCity() {
        return city;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getSex() {
        return sex;
    }

    public String getOs() {
        return os;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
