package com.dravanex.scale.decoder;

import com.dravanex.qnble.scanner.ScanResult;

import java.util.ArrayList;

public interface FoodMeasureCallback extends MeasureCallback {
    /**
     * QNFoodDecoderImpl fills these by position: the stable, has-weight and start-weight bits go
     * into the first three flags, the scale type byte into time, and the init bit into isPeel.
     */
    void getFoodScaleData(boolean isGram,boolean isKg,boolean isCal,double weight,int time,boolean isPeel ,ScanResult scanResult,double weightRadio,boolean isSupportStandby,boolean isSupportAppSwitchUnit,boolean isSupportAppPeel,ArrayList<Integer> supportAppSwitchUnit);

    /**
     * 返回扫描到的设备
     */
    void onScanScale(ScanResult result);
}
