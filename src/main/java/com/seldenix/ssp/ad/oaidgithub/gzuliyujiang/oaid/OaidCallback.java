package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

/**
 * 获取OAID的回调
 */
public interface OaidCallback {
    /**
     * 当完成OAID获取时调用
     *
     * @param oaid 设备唯一标识符
     */
    void onOAIDGetComplete(String oaid);

    /**
     * 当OAID获取出错时调用
     *
     * @param error 错误原因详细信息
     */
    void onOAIDGetError(Exception error);
}
