package com.pritevik.storylocker.data;

public class AppConstantsBase {
}
