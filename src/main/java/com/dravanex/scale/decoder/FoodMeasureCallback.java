/*
 * Defines the callbacks that carry decoded food-scale readings and scanned devices to the app.
 */
package com.dravanex.scale.decoder;

import com.dravanex.qnble.scanner.ScanResult;

import java.util.ArrayList;

public interface FoodMeasureCallback extends MeasureCallback {
    /**
     * QNFoodDecoderImpl calls this once for every 0x10 packet, with null as scanResult and the
     * same list instance each time.
     */
    void getFoodScaleData(boolean isStable,boolean isHaveWeight,boolean isStartWeight,double weight,int scaleType,boolean isInit ,ScanResult scanResult,double weightRatio,boolean isSupportStandby,boolean isSupportAppSwitchUnit,boolean isSupportAppPeel,ArrayList<Integer> supportAppSwitchUnit);

    /**
     * 返回扫描到的设备
     */
    void onScanScale(ScanResult result);
}
