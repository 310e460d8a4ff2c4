package com.sellarel.cloud.measure.electrocardiogram.record;

/**
 * Recording steps: ready prepares the directory, then start, stop, and reading the level and file
 * path.
 */
public interface RecordStrategy {


    /**
     * 准备目录
     */
    void ready();

    /**
     * 删除过期文件
     */
    void deleteOldFile();

    /**
     * 开始录音
     */
    void start();

    /**
     * 停止录音
     */
    void stop();

    /**
     * 当前的分贝
     *
     * @return 分贝
     */
    double getAmplitude();

    /**
     * 录制音频文件的路径
     *
     * @return 文件路径
     */
    String getFilePath();
}
