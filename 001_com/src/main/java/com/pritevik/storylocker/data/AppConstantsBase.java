package com.pritevik.storylocker.data;

/** The base of the app's constant holders; the story locker itself adds none. */
public class AppConstantsBase {
}
