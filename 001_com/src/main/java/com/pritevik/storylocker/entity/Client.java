package com.pritevik.storylocker.entity;

public class Client {
    private Object mobileNumber;
    private Object deviceName;
    private Object screenSize;
    private Object birthday;
    private Object province;
    private Object iccid;
    private Object city;
    private String imei;
    private Object mac;
    private Object sex;
    private Object os;


    public Object getMobileNumber() {
        return mobileNumber;
    }

    public Object getDeviceName() {
        return deviceName;
    }

    public Object getScreenSize() {
        return screenSize;
    }

    public Object getBirthday() {
        return birthday;
    }

    public Object getProvince() {
        return province;
    }

    public Object getIccid() {
        return iccid;
    }

    public Object getCity() {
        return city;
    }

    public String getImei() {
        return imei;
    }

    public Object getMac() {
        return mac;
    }

    public Object getSex() {
        return sex;
    }

    public Object getOs() {
        return os;
    }
}
