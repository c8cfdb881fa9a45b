/*
 * Holds a public constant array of four device brand names.
 */
package com.smart.app.jijia.JJFreeNovel;

public final class DeviceBrands {

    public static final String[] BRANDS = new String[] {
            "OPPO",
            "VIVO",
            "XiaoMi",
            "HuaWei"
    };
}
