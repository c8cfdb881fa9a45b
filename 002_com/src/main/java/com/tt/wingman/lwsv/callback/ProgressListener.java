package com.tt.wingman.lwsv.callback;

/**
 * Events of a file operation for one file at a time. Every callback carries the file name, path, a
 * directory flag and an opaque params object; onProgress reports loadSize against maxSize.
 */
public interface ProgressListener {

    /**
     * 开始操作事件
     * @param fileName 当前操作文件名称
     * @param filePath 当前操作文件路径
     * @param isFileDir 当前操作文件是否是文件夹
     * @param params 参数
     */
    void onStart(String fileName, String filePath, boolean isFileDir, Object params);

    /**
     * 操作进行中事件
     * @param fileName 当前操作文件名称
     * @param filePath 当前操作文件路径
     * @param isFileDir 当前操作文件是否是文件夹
     * @param loadSize 当前操作文件已操作数量
     * @param maxSize 当前操作文件最大操作数量
     * @param params 参数
     */
    void onProgress(String fileName, String filePath, boolean isFileDir, long loadSize, long maxSize, Object params);

    /**
     * 操作出错事件
     * @param fileName 当前操作文件名称
     * @param filePath 当前操作文件路径
     * @param isFileDir 当前操作文件是否是文件夹
     * @param errorId 当前操作文件失败错误码
     * @param message 当前操作文件失败错误提示
     * @param params 参数
     */
    void onError(String fileName, String filePath, boolean isFileDir, int errorId, String message, Object params);

    /**
     * 操作正常结束事件
     * @param fileName 当前操作文件名称
     * @param filePath 当前操作文件路径
     * @param isFileDir 当前操作文件是否是文件夹
     * @param params 参数
     */
    void onCompleted(String fileName, String filePath, boolean isFileDir, Object params);

}
