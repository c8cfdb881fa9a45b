package com.pritevik.storylocker.push.entity;

public class PushInfo {
}
