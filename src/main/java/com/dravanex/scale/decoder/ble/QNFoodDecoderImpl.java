/*
 * Decodes food-scale notification packets by their first byte and turns app requests into commands
 * written back through the callback. A 0x10 packet carries the unit, scale type, state flags and
 * weight. It updates the cached unit, capability flags and supported-unit list, tells the
 * real-scale-info listener when the converted unit changes, then reports everything through
 * getFoodScaleData. Other headers handle unit-setting replies, tare started on the scale, and
 * standby replies. setUnit and setStandby use the values cached from the latest 0x10 packet, so
 * they act on defaults until one has arrived.
 */
package com.dravanex.scale.decoder.ble;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.RealScaleInfoListener;
import com.dravanex.scale.config.RealScaleInfoManager;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.decoder.CmdBuilder;
import com.dravanex.scale.decoder.FoodMeasureBleCallback;
import com.dravanex.scale.decoder.FoodietMeaureDecoder;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleInfo;
import com.dravanex.scale.utils.ConvertUtils;

import java.util.ArrayList;
import java.util.UUID;

public class QNFoodDecoderImpl extends FoodietMeaureDecoder {

    private final String TAG = "QNFoodDecoderImpl";

    private ScaleInfo mScaleInfo;//秤信息

    /**
     * Same object as the base-class callback, kept under its food-specific type so writBleData and
     * getFoodScaleData can be called directly.
     */
    protected FoodMeasureBleCallback callback;
    /**
     * The weight multiplier, either 1.0 or 0.1, taken from bit 4 of the state byte.
     */
    private double weightRatio;//小数点位数
    /**
     * Raw unit byte (index 7) from the last 0x10 packet, in the scale's own numbering; it is 0
     * until such a packet arrives.
     */
    private  int unit;
    private boolean isSupportStandby;
    private boolean isSupportAppSwitchUnit;
    private boolean isSupportAppPeel;
    /**
     * Filled from the bitmask at index 12; the same instance is handed to every getFoodScaleData
     * call.
     */
    private final ArrayList<Integer> mSupportUnitList = new ArrayList<>();

    public QNFoodDecoderImpl(BleScale scale, BleUser user, FoodMeasureBleCallback callback) {
        super(scale, user, callback);
        this.callback = callback;
        mScaleInfo = new ScaleInfo();
        mScaleInfo.setScaleCategory(scale.getScaleCategory());//设置设备类型
    }

    @Override
    public void decodeData(UUID uuid, byte[] value) {
        // A null packet is ignored; otherwise the first byte picks the packet kind, and unmatched
        // kinds do nothing.
        if (null == value) {
            return;
        }

        byte header = value[0];
        switch (header) {

            case 0x10://单位，使用的方案
                int scaleType = value[4] & 0xff;
                int bleProjectType = value[6] & 0xff;

                QNLogUtils.logAndWrite(TAG, "蓝牙方案类型为：" + bleProjectType + ",0x01-Nordic方案，0x02-TLRS8232方案，0x03-合泰BC7601方案，0x04-杰理AC6368A方案");
                 unit = value[7] & 0xff;//秤单位
                int length = value.length;
                // Capability bits at index 11 (bit 0 standby, bit 1 app unit switch, bit 2 app
                // tare) are read only from packets of at least 13 bytes. Shorter packets keep the
                // flags set by earlier packets.
                if(length>=13){
                    isSupportStandby = ((value[11]&0x1)==1);
                    isSupportAppSwitchUnit = (((value[11]>>1) & 0x1)==1);
                    isSupportAppPeel = (((value[11]>>2) & 0x1)==1);
                }
                // Only a 14-byte packet carries the supported-unit mask. Each set bit n adds 1 <<
                // n, so mask 0x05 gives [1, 4]. Other lengths leave the previous list untouched.
                if(length==14){
                    int supportUnit = value[12]&0xff;
                    mSupportUnitList.clear();
                    if(((supportUnit)&0x1)==1){
                        mSupportUnitList.add(1);
                    }
                    if(((supportUnit>>1)&0x1)==1){
                        mSupportUnitList.add(2);
                    }
                    if(((supportUnit>>2)&0x1)==1){
                        mSupportUnitList.add(4);
                    }
                    if(((supportUnit>>3)&0x1)==1){
                        mSupportUnitList.add(8);
                    }
                    if(((supportUnit>>4)&0x1)==1){
                        mSupportUnitList.add(16);
                    }
                }
                // In the state byte, bit 7 is the range; battery and range are only logged, never
                // passed on.
                byte state = value[8];//状态位
                boolean isStable = ((state & 0x01) == 1);//测量状态
                boolean isHaveWeight = (((state>>1) & 0x01)==1);//是否有体重
                boolean isStartWeight = (((state>>2) & 0x01)==1);//开始称重
                boolean isInit = (((state>>3) & 0x01)==1);//是否初始化完成（投放物品称重前）
                int batteryNumber = (state>>5)&0x3;//电池电量
                int range = (state>>7)&0x1;
                int ratio = (state>>4)&0x1;
                if(ratio==0){
                    weightRatio = 1.0;
                }else{
                    weightRatio = 0.1;
                }

                // The weight is the integer ConvertUtils.bytes2Int builds from indices 9 and 10,
                // times weightRatio. For example, a raw 1234 with bit 4 set gives 123.4.
                QNLogUtils.logAndWrite(TAG, "batteryNumber="+batteryNumber+",weightRatio="+weightRatio+",range="+range);

                //计算体重
                double weight = ConvertUtils.bytes2Int(value[9],value[10]) * weightRatio;

                //获取秤的单位处理
                RealScaleInfoListener realScaleInfoListener = RealScaleInfoManager.getInstance().getRealScaleInfoListener();
                // The listener is told only when the converted unit differs from the one already
                // stored in mScaleInfo, so an unchanged unit is not reported again.
                if (realScaleInfoListener != null) {
                    if (mScaleInfo != null) {
                        int scaleUnit = UnitTransform.foodietBleToFoodietProtocol(unit);
                        if (mScaleInfo.getScaleUnit() != scaleUnit) {
                            mScaleInfo.setScaleUnit(scaleUnit);
                            realScaleInfoListener.onScaleInfo(mScaleInfo);
                        }
                    }
                }
                callback.getFoodScaleData(isStable,isHaveWeight,isStartWeight,weight,scaleType,isInit,null,weightRatio,isSupportStandby,isSupportAppSwitchUnit,isSupportAppPeel, mSupportUnitList);

                break;
            case 0x14://秤通知APP单位设置是否成功
                byte result = value[2];//0：不成功；1：成功；2：去皮成功

                // The reply is only logged; nothing is passed to the callback.
                if(result==0x00){
                    QNLogUtils.logAndWrite(TAG, "设置失败");
                }else if(result==0x01){
                    QNLogUtils.logAndWrite(TAG, "设置单位成功");
                }else if (result==0x02) {
                    QNLogUtils.logAndWrite(TAG, "设置去皮成功");
                }
                break;
            case 0x15://秤通知APP进入去皮操作
                // The scale's tare request is acknowledged first by echoing its byte under command
                // 0x16; afterwards a 1 at index 2 is reported as tare started.
                callback.writBleData(CmdBuilder.buildCmd(0x16,value[2]));
                boolean isPeel = value[2]==0x01;//是否去皮
                QNLogUtils.logAndWrite(TAG, "秤端通知APP秤端启动去皮操作："+isPeel);

                callback.onFetchIsStartPeel(isPeel);
                break;
            case 0x18:
                // The standby reply is only logged; a 1 at index 2 counts as success.
                boolean settingSuccess = value[2]== 1;
                QNLogUtils.logAndWrite(TAG, "待机时间设置回复："+settingSuccess);
                break;
        }
    }

    /**
     * Sends command 0x13 only when the configured unit, converted to the scale's numbering,
     * differs from the unit last reported. With no config, nothing is sent.
     */
    public void setUnit(){
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        if (null != scaleConfig) {
            int cmdUnit = UnitTransform.foodietToBleProtocol(scaleConfig.getScaleUnit());
            if (unit != cmdUnit) {
                callback.writBleData(CmdBuilder.buildCmd(0x13,cmdUnit));
            }
        }
    }

    /**
     * 设置待机时间
     * @param time
     */
    public void setStandby(int time) {
        QNLogUtils.logAndWrite(TAG, "是否支持setStandby:"+isSupportStandby);
        // Ignored unless the last capability byte advertised standby support; the flag stays false
        // until a 0x10 packet of at least 13 bytes sets it.
        if(isSupportStandby) {
            callback.writBleData(CmdBuilder.buildCmd(0x17,time));
        }
    }

    /**
     * 设置称端是否去皮
     * @param isStartPeel
     */
    public void setPeel(boolean isStartPeel){
        QNLogUtils.logAndWrite(TAG, "设置是否去皮:"+isStartPeel);
        // Only true sends anything, as value 0x20 under the unit command 0x13; false leaves the
        // scale unchanged.
        if(isStartPeel){
            callback.writBleData(CmdBuilder.buildCmd(0x13,0x20));
        }
    }


    public void turnOff(){
        QNLogUtils.logAndWrite(TAG, "设置关机");
        // Shutdown shares command 0x13 with unit setting and tare, using value 0x40.
        callback.writBleData(CmdBuilder.buildCmd(0x13,0x40));//关机
    }
}
