/*
 * Declares an empty class with no fields or methods.
 */
package com.quatalio.android.LookWorldShortVideo.infostream.newscard.presenter;

public class InfoAdShowRules {
}
