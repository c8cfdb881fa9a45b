package com.obtatec.filemanager;

/**
 * The folders visited in the folder page. FileViewInteractionHub makes one when it sets up its
 * navigation bar; nothing reads it yet.
 */
public class NavigationHistory {
}
