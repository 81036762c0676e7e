package com.dravanex.scale.decoder.ble;

import com.dravanex.scale.decoder.MeasureCallback;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.UUID;

/**
 * The decoder does not write or read over BLE itself. It hands those requests to this callback and
 * reports decoded scale info, battery, SN and automation steps back through it.
 */
public interface QNDecoderCallback extends MeasureCallback {

    /**
     * 是否为Holtek方案
     */
    boolean isHoltek();

    /**
     * 是否是心率秤
     *
     * @param heartRateOrder 是否有心率数据
     */
    void isHeartRateScale(boolean heartRateOrder);

    /**
     * 获取写入秤的ScaleModel
     *
     * @param scaleModel
     * @param version
     */
    void getWriteScaleModel(String scaleModel, String version);

    /**
    * 写入ScaleModel成功
     */
    void writeScaleModelSuccess();

    /**
     * 蓝牙写值的方法
     *
     * @param uuid
     * @param data
     */
    void onWriteBleData(UUID uuid, byte[] data);

    /**
     * 库内部需要执行的写的方法
     *
     * @param uuid
     * @param data
     */
    void onWriteScaleData(UUID uuid, byte[] data);

    /**
     * 需要写入model
     * @param uuid
     * @param data
     */
    void onWriteModelData(UUID uuid, byte[] data);

    /**
     * 脂肪率和bmi的等级和标准值处理
     *
     * @param model info
     */
    void onNeedSetFatAndBmiLevel(UUID uuid, ScaleMeasuredBean model);

    /**
     * 是否要读取电量
     *
     * @param uuid
     */
    void readBattery(UUID uuid);

    /**
     * 电池电量
     *
     * @param battery
     */
    void onGetBatteryInfo(int battery);

    /**
     * 稳定数据
     *
     * @param tempWeightData tempWeightData
     */
    void getStableWeightData(double tempWeightData);

    /**
     * 信息汇总
     *
     * @param scaleVersion
     * @param bleVersion
     */
    void getScaleInfo(int scaleVersion, int bleVersion);

    /**
     * 回调自动化每一步骤结果信息
     *
     * @param step 步骤
     */
    void onEndAutomation(int step);

    /**
     * 读取sn
     */
    void readSn();

    /**
     * 获取sn
     *
     * @param sn
     */
    void onGetSn(String sn);

}
