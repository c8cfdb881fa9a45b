package com.pritevik.navi.keyguard.umeng;

public class UmengCheckStatusService {
}
