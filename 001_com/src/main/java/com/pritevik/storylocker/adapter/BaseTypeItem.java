package com.pritevik.storylocker.adapter;

public class BaseTypeItem {
}
