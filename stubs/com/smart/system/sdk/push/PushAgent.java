package com.smart.system.sdk.push;

public class PushAgent {
}
