package com.huawei.wingman.lwsv.compressfunction;

/**
 * 更新进度的回调.
 */
public interface ProgressCallback {
    /**
     * 更新压缩或解压缩进度.
     * @param percentDone 百分比进度
     * @param progressCount 特定进度 (压缩时 是当前压缩的文件序号， 解压缩时是当前解压完成的文件序号)
     */
    void setPercentDone(float percentDone, String progressCount);
}
