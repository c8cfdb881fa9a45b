package com.smart.system.sdk.ad.sspsdk;

public class NativeAd {
}
