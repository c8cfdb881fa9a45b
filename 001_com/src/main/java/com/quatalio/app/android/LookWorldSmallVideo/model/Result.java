/*
 * Outcome codes for copy, cut, paste and delete, including insufficient space, a paste into the
 * same folder and a denied deletion; onPasteEnd receives one of them.
 */
package com.quatalio.app.android.LookWorldSmallVideo.model;

public enum Result {
    /**
     * 拷贝失败
     */
    COPY_FAIL,
    /**
     * 拷贝成功
     */
    COPY_SUCCESS,
    /**
     * 剪切成功
     */
    CUT_SUCCESS,
    /**
     * 剪切失败
     */
    CUT_FAIL,
    /**
     * 内存不足
     */
    INSUFFICIENT_MEMORY,
    /**
     * 不能将文件粘贴到相同目录下
     */
    PASTE_SAME_FOLDER,
    /**
     * 操作成功
     */
    OPERATION_SUCCESS,
    /**
     * 删除失败
     */
    DELETE_FAIL,
    /**
     * 授权拒绝
     */
    DELETE_DENY,
    /**
     * 粘贴失败
     */
    PASTE_FAIL
}
