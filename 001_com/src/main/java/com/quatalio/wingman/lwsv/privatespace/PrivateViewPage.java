package com.quatalio.wingman.lwsv.privatespace;

/**
 * Pages of the private space. The constant order fixes each ordinal().
 */
public enum PrivateViewPage {
    // 启动页面
    HOME, // 主页
    PICTURE, // 图片
    MUSIC, // 音频
    VIDEO, // 视频
    DOC, // 文档
    APK, // APK包
    ZIP, // ZIP包
    DIRECTORY; // 文件夹
}
