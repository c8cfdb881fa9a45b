/*
 * Source of a share with a stable int code: Wallpaper 1, Detail 2, Crystalball 3. valueOf(int)
 * maps codes back, and any other code, such as 0, becomes Wallpaper.
 */
package com.pritevik.navi.keyguard.socialize;

public enum ShareSource {
    Wallpaper(1) ,Detail(2) ,Crystalball(3);

    public int value = 0;

    private ShareSource(int value) {
        this.value = value;
    }

    public int value() {
        return this.value;
    }

    public static ShareSource valueOf(int value) {
        switch (value) {
            case 1:
                return Wallpaper;
            case 2:
                return Detail;
            case 3:
                return Crystalball;

            default:
                return Wallpaper;
        }
    }
}
