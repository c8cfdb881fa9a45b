/*
 * Eight page constants, whose declaration order fixes each ordinal value.
 */
package com.quatalio.app.android.timelyInfo.privatespace;

public enum PrivateViewPage {
	HOME,
	PICTURE,
	MUSIC,
	VIDEO,
	DOC,
	APK,
	ZIP,
    DIRECTORY;
}
