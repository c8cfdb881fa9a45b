package com.pritevik.storylocker.network.entity;

public class BaseResponseData {
}
