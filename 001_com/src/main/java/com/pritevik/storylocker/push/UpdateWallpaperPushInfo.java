package com.pritevik.storylocker.push;

public class UpdateWallpaperPushInfo {
}
