package com.dravanex.scale.decoder.ble;

import com.dravanex.common.decoder.QNBaseDecoder;

import java.util.UUID;

/**
 * Extends the base decoder with commands to end automation and to send fat and BMI levels.
 */
public interface QNDecoder extends QNBaseDecoder {

    /**
     * 结束自动化
     */
    void endAutomation();

    /**
     * 脂肪等级和标准等级
     *
     * @param uuid
     * @param weight
     * @param sex
     * @param height
     * @param age
     */
    void sendFatAndBmiLevel(UUID uuid, double weight, int sex, double height, int age);

}
