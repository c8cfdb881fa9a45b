package com.pritevik.storylocker.network.entity;

/** What a service parsed from the server's answer; success tells whether the answer was usable. */
public class BaseResponseData {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
