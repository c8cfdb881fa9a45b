/*
 * Gives each statistics source a fixed integer code, which getType returns.
 */
package com.pritevik.storylocker.analysis;

public enum StatsTypeEnum {
    WALLPAPER(1),
    WALLPAPER_DETAIL(2),

    NOTIFICATION(3),

    WALLPAPER_CRYSTALBALL(4),//壁纸水晶球
    WALLPAPER_CRYSTALBALL_DETAIL(5),//壁纸水晶球详情

    INFO_TOP_CRYSTALBALL(6),//资讯界面顶部水晶球
    INFO_TOP_CRYSTALBALL_DETAIL(7),//资讯界面顶部水晶球详情

    INFO_FLOAT_CRYSTALBALL(8),//资讯界面悬浮水晶球
    INFO_FLOAT_CRYSTALBALL_DETAIL(9),//资讯界面悬浮水晶球详情

    MAIN_TOOLBAR_CRYSTALBALL(10),
    /**
     * Codes do not follow declaration order: MAIN_TOOLBAR_CRYSTALBALL_2 has ordinal 10 but code
     * 15, so getType and ordinal() differ.
     */
    MAIN_TOOLBAR_CRYSTALBALL_2(15),
    MAIN_TOOLBAR_CRYSTALBALL_3(17),
    MAIN_TOOLBAR_CRYSTALBALL_DETAIL(11),
    MAIN_TOOLBAR_CRYSTALBALL_2_DETAIL(16),
    MAIN_TOOLBAR_CRYSTALBALL_3_DETAIL(18),

    TIME_CRYSTALBALL(12),
    TIME_CRYSTALBALL_DETAIL(13),
    INFO(14),
    PULL_DOWN_CRYSTALBALL(19),// 下拉水晶球入口
    PULL_DOWN_SCREEN_CRYSTALBALL(20); //下拉锁屏水晶球入口
    private int mType;

    StatsTypeEnum(int type) {
        this.mType = type;
    }

    public int getType() {
        return mType;
    }
}
