package com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid;

/**
 * 获取设备OAID提供者
 */
public interface OaidProvider {
    /**
     * 检查是否支持OAID
     * @return 是否
     */
    boolean isSupported();

    /**
     * 获取OAID，完成后请调用{@link com.seldenix.ssp.ad.oaidgithub.gzuliyujiang.oaid.OaidCallback#onOAIDGetComplete(String)}，
     *           或者失败后请调用{@link OaidCallback#onOAIDGetError(Exception)}
     * @param callback 回调
     */
    void getOaid(OaidCallback callback);

}
