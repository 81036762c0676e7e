/*
 * Base class for scale decoders that keeps the scale, user and callback its subclasses share. It
 * turns raw weight integers into values no greater than 250 and wraps readings into BleScaleData
 * and ScaleMeasuredBean objects. It reports measure-state changes to the callback only when the
 * state actually changes. It can also flatten ten resistance readings into one comma-separated
 * string.
 */
package com.dravanex.scale.decoder;

import android.os.Handler;
import android.os.Looper;

import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.ScaleMeasuredBean;

import java.util.Date;

/**
 * 测量解码器（用户计算各种测量结果）
 */
public abstract class MeasureDecoder implements Decoder {
    /**
     * Bound to the main thread's looper, so anything posted through it runs on the main thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected BleScale mScale;
    protected BleUser mUser;
    protected MeasureCallback mCallback;
    /**
     * Starts at 1, so a first changeMeasureState(1) is dropped and never reaches the callback.
     */
    protected int mBleState = 1;

    protected int scaleVersion;//秤版本
    protected int bleVersion;//蓝牙版本

    public MeasureDecoder(BleScale scale, BleUser user, MeasureCallback callback) {
        mScale = scale;
        mUser = user;
        mCallback = callback;
    }

    /**
     * 构建测量结果对象
     *
     * @param data 蓝牙外秤测量结果
     * @return 包装结果
     */
    protected ScaleMeasuredBean buildBean(BleScaleData data, BleUser user) {
        ScaleMeasuredBean bean = new ScaleMeasuredBean();
        bean.setData(data);
        bean.setUser(user);
        return bean;
    }

    /**
     * 构建基础数据，测量体重，阻抗阶段适用
     *
     * @param weight        weight
     * @param date          date
     * @param resistance50  50kHz阻抗
     * @param resistance500 500kkHz阻抗
     * @param measured      true为意义测量完成，false为测量中
     * @return BleScaleData
     */
    protected BleScaleData buildData(double weight, Date date, int resistance50, int resistance500,
                                     boolean measured) {
        // mScale must be set before this is called, because its MAC and algorithm are copied into
        // the data. The true resistances start equal to the raw ones passed in.
        BleScaleData data = new BleScaleData();
        data.setHasMeasured(measured);
        data.setWeight(weight);
        data.setMeasureTime(date);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setTrueResistance50(resistance50);
        data.setTrueResistance500(resistance500);
        data.setMac(mScale.getMac());
        //使用的算法
        data.setMethod(mScale.getAlgorithm());
        return data;
    }


    /**
     * 解析体重数据
     *
     * @param weightValue 体重字节数据
     * @param ratio       比率
     * @return 体重数据
     */
    protected double decodeWeight(int weightValue, double ratio) {
        // Divides by the ratio, then shrinks the result by tens until it is at most 250. For
        // example, 60000 / 100 = 600, which becomes 60.0. A value of exactly 250 is kept as it is.
        double weight =weightValue / ratio;
        while (weight > 250) {
            weight = weight / 10;
        }
        return weight;
    }
    /**
     * 解析体重数据（乘以比率）
     *
     * @param weightValue 体重字节数据
     * @param ratio       比率
     * @return 体重数据
     */
    protected double decodeWeightByMultiplication(int weightValue, double ratio) {
        // Follows the same range rule as decodeWeight but multiplies instead of dividing: 6000 *
        // 0.1 = 600, which becomes 60.0.
        double weight = weightValue * ratio;
        while (weight > 250) {
            weight = weight / 10;
        }
        return weight;
    }

    /**
     * 更改测量状态
     *
     * @param state state
     */
    protected void changeMeasureState(int state) {
        // A repeated state is dropped, so the callback only sees transitions.
        if (mBleState == state) {
            return;
        }

        mBleState = state;

        // The state is recorded even when there is no callback, so later calls still compare
        // against it.
        if (null != mCallback) {
            mCallback.onMeasureStateChange(state);
        }
    }


    /**
     * 更改秤信息
     *
     * @param scale 秤信息
     */
    public void setScale(BleScale scale) {
        mScale = scale;
    }

    /**
     * 更改用户信息
     *
     * @param user 用户信息
     */
    public void setUser(BleUser user) {
        mUser = user;
    }

    /**
     * Stores the ten resistances in originResistances as one comma-separated string. The five
     * readings ending in 20 (LH, RH, LF, RF, T) come first, then the five ending in 100 in the
     * same order.
     */
    public void buildOriginResistances(BleScaleData data) {
        StringBuilder sbResistances = new StringBuilder();
        sbResistances.append(data.getResistanceLH20()).append(",")
                .append(data.getResistanceRH20()).append(",")
                .append(data.getResistanceLF20()).append(",")
                .append(data.getResistanceRF20()).append(",")
                .append(data.getResistanceT20()).append(",")
                .append(data.getResistanceLH100()).append(",")
                .append(data.getResistanceRH100()).append(",")
                .append(data.getResistanceLF100()).append(",")
                .append(data.getResistanceRF100()).append(",")
                .append(data.getResistanceT100());
        data.setOriginResistances(sbResistances.toString());
    }

    /**
     * Builds the same ten-value string as buildOriginResistances from explicit doubles and returns
     * it instead of storing it. Java prints doubles with a decimal part, so 500 becomes "500.0".
     */
    public String createOriginResistances(double resistanceLH20,double resistanceRH20,double resistanceLF20,double resistanceRF20,double resistanceT20,
                                  double resistanceLH100,double resistanceRH100,double resistanceLF100,double resistanceRF100,double resistanceT100) {
        StringBuilder sbResistances = new StringBuilder();
        sbResistances.append(resistanceLH20).append(",")
                .append(resistanceRH20).append(",")
                .append(resistanceLF20).append(",")
                .append(resistanceRF20).append(",")
                .append(resistanceT20).append(",")
                .append(resistanceLH100).append(",")
                .append(resistanceRH100).append(",")
                .append(resistanceLF100).append(",")
                .append(resistanceRF100).append(",")
                .append(resistanceT100);
        return sbResistances.toString();
    }
}
