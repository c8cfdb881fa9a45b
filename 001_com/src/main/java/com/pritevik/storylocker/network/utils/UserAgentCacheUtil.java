package com.pritevik.storylocker.network.utils;

public class UserAgentCacheUtil {
}
