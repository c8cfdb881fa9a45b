package com.smart.system.sdk.ad.common.utils;

public class UIUtils {
}
