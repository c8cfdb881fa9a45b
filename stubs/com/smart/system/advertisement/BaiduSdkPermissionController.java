package com.smart.system.advertisement;

/**
 * Stand-in for the ad service's permission switches of its Baidu ad source; the stand-in service
 * loads no ad, so it only has to exist.
 */
public class BaiduSdkPermissionController {
}
