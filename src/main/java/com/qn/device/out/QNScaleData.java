/*
 * Turns one raw scale reading into a list of typed body-composition items plus a packed hmac
 * string that records the reading's resistances, weight, time and flags. convertData is the main
 * entry point: it copies the user, stores the raw data and device, and fills items according to
 * the device model's display flags and whether the reading is eight-electrode. setFatThreshold and
 * adjustVisitorData later unpack an hmac, install a resistance adjuster in the shared
 * ResistanceAdjustManager singleton, regenerate the measurement and call convertData again, so
 * convertData must already have run on the same object. Both of those paths remove the adjuster
 * again on success and on failure. Only the plain fields cross a Parcel, not the item list.
 */
package com.qn.device.out;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ResistanceAdjustManager;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.listener.QNResultCallback;
import com.yl.pack.YLPacker;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import sdk.internal.core.adjust.ResistanceAdjustImpl;
import sdk.internal.core.util.ModelConfigUtils;
import sdk.internal.core.util.ScaleItemBuilder;

/**
 * One instance holds one reading and is changed in place; both convert methods return this rather
 * than a new object.
 */
public class QNScaleData implements Parcelable {
    private final String logTag = QNScaleData.class.getSimpleName();
    /**
     * Live list handed out by getAllItem; each convert call clears and refills it, so a caller
     * holding the reference sees it change after a recalculation.
     */
    private List<QNScaleItemData> items = new ArrayList<>();

    //****************测量原始数据*****************
    private QNBleDevice device;
    /**
     * Set by convertData from a copy of the caller's user, with selfhood overwritten from the
     * reading's method.
     */
    private QNUser user;
    private Date measureTime;
    private double height;
    private double weight;
    private int resistance50;
    private int resistance500;
    /**
     * Packed JSON built at the end of convertData; it is both what getHmac returns and what the
     * recalculation paths unpack, and convertData reads the previous value to reuse
     * origin_resistances.
     */
    private String hmac;
    /**
     * Raw reading kept so the recalculation paths can regenerate it; it is not written to a
     * Parcel, so it is null on an unparcelled instance.
     */
    private BleScaleData bleScaleData;
    private int heightMode;
    private int scaleProtocolType;

    /**
     * Adjust values read from the hmac given to setFatThreshold; they stay 0 until then and are
     * written into the next hmac as last_resistance_50_adjust and last_resistance_500_adjust.
     */
    private int lastResistance50Adjust;
    private int lastResistance500Adjust;

    public QNScaleData() {

    }

    /**
     * Linear scan returning the first item of the given type, or null when convertData did not add
     * that type for this model.
     */
    public QNScaleItemData getItem(int type) {
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item;
            }
        }
        return null;
    }

    /**
     * Unlike getItem, a missing type yields 0.0, so a real zero and an absent item look the same
     * here.
     */
    public Double getItemValue(int type) {
        for (QNScaleItemData item : items) {
            if (item.getType() == type) {
                return item.getValue();
            }
        }
        return 0.0;
    }

    /**
     * Returns the internal list itself, not a copy, so changes by the caller affect this object.
     */
    public List<QNScaleItemData> getAllItem() {
        return items;
    }

    public QNUser getQnUser() {
        return user;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public String getHmac() {
        return hmac;
    }

    public double getHeight() {
        return height;
    }

    public double getWeight() {
        return weight;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public int getHeightMode() {
        return heightMode;
    }

    /**
     * Passed to ScaleMeasuredBean whenever a reading is regenerated in setFatThreshold or
     * adjustVisitorData.
     */
    protected int getScaleProtocolType() {
        return scaleProtocolType;
    }

    protected void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    /**
     * 体脂计算
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        // Builds a fixed set of six items (weight, BMI, body fat, lean body weight, muscle mass,
        // water) with no model filtering, and leaves user, hmac and the other fields untouched.
        items.clear();
        QNScaleItemData item = new QNScaleItemData();
        item.setName("weight");
        item.setType(1);
        item.setValue(data.getWeight());
        item.setValueType(0);
        items.add(item);

        item = new QNScaleItemData();
        item.setName("BMI");
        item.setType(2);
        item.setValue(data.getBmi());
        item.setValueType(0);
        items.add(item);

        item = new QNScaleItemData();
        item.setName("body fat rate");
        item.setType(3);
        item.setValue(data.getBodyfat());
        item.setValueType(0);
        items.add(item);

        item = new QNScaleItemData();
        item.setName("lean body weight");
        item.setType(12);
        item.setValue(data.getLbm());
        item.setValueType(0);
        items.add(item);

        item = new QNScaleItemData();
        item.setName("muscle mass");
        item.setType(13);
        item.setValue(data.getMuscleMass());
        item.setValueType(0);
        items.add(item);

        item = new QNScaleItemData();
        item.setName("body water rate");
        item.setType(6);
        item.setValue(data.getWater());
        item.setValueType(0);
        items.add(item);

        return this;
    }

    /**
     * Fills every field from the reading and returns this; device may be null, but data and inUser
     * are dereferenced without a check.
     */
    public QNScaleData convertData(QNBleDevice device, BleScaleData data, QNUser inUser) {
        // The recalculation paths pass this.user back in, so the user is copied again on each of
        // those calls.
        this.user = inUser.copy();
        this.user.setSelfhood(data.getMethod());
        this.measureTime = data.getMeasureTime();
        this.bleScaleData = data;
        this.device = device;
        this.height = data.getHeight();
        this.heightMode = data.getHeightMode();
        this.weight = data.getWeight();
        // encryptResistance yields both resistances as one comma-joined string; if the split gives
        // anything other than two parts, resistance50 and resistance500 keep their previous
        // values, 0 on a fresh object.
        String res = data.encryptResistance(data.getWeight(), data.getResistance50(), data.getResistance500());
        //逗号分割，50和500
        String[] resistanceStringArray = res.split(",");
        if (resistanceStringArray.length == 2) {
            this.resistance50 = Integer.valueOf(resistanceStringArray[0]);
            this.resistance500 = Integer.valueOf(resistanceStringArray[1]);
        }


        // Rebuilt from scratch on every call so a recalculation replaces items rather than
        // appending; weight and BMI are always present.
        items.clear();
        QNScaleItemData item = new QNScaleItemData();
        item.setName("weight");
        item.setType(1);
        item.setValue(data.getWeight());
        item.setValueType(0);
        items.add(item);

        item = new QNScaleItemData();
        item.setName("BMI");
        item.setType(2);
        item.setValue(data.getBmi());
        item.setValueType(0);
        items.add(item);
        FileData.ModelsBean modelsBean;
        // The model's display flags decide which optional items appear; a null device falls back
        // to the default model and logs the case.
        if (device == null) {
            modelsBean = ModelConfigUtils.getDefaultModelsBean();
            QNLogUtils.log("QNScaleData", "构建测量数据时，当前设备为null");
        } else {
            modelsBean = ModelConfigUtils.getModelsBean(device.getModeId());
        }
        // For types 3 to 17 the isNeedShow argument equals the item type; valueType is 1 for
        // visceral fat, BMR, body type, metabolic age and heart rate, and 0 for the others.
        if(modelsBean.isNeedShow(3)){
            item = new QNScaleItemData();
            item.setName("body fat rate");
            item.setType(3);
            item.setValue(data.getBodyfat());
            item.setValueType(0);
            items.add(item);
        }
        if (modelsBean.isNeedShow(4)) {
            item = new QNScaleItemData();
            item.setName("subcutaneous fat");
            item.setType(4);
            item.setValue(data.getSubfat());
            item.setValueType(0);
            items.add(item);
        }
        if (modelsBean.isNeedShow(5)) {
            item = new QNScaleItemData();
            item.setName("visceral fat");
            item.setType(5);
            item.setValue(data.getVisfat());
            item.setValueType(1);
            items.add(item);
        }
        if (modelsBean.isNeedShow(6)) {
            item = new QNScaleItemData();
            item.setName("body water rate");
            item.setType(6);
            item.setValue(data.getWater());
            item.setValueType(0);
            items.add(item);
        }

        if (modelsBean.isNeedShow(7)) {
            item = new QNScaleItemData();
            item.setName("muscle rate");
            item.setType(7);
            item.setValue(data.getMuscle());
            item.setValueType(0);
            items.add(item);
        }
        if (modelsBean.isNeedShow(8)) {
            item = new QNScaleItemData();
            item.setName("bone mass");
            item.setType(8);
            item.setValue(data.getBone());
            item.setValueType(0);
            items.add(item);
        }
            if (modelsBean.isNeedShow(9)) {
                item = new QNScaleItemData();
                item.setName("BMR");
                item.setType(9);
                item.setValue(data.getBmr());
                item.setValueType(1);
                items.add(item);
            }
            if (modelsBean.isNeedShow(10)) {
                item = new QNScaleItemData();
                item.setName("body type");
                item.setType(10);
                item.setValue(data.getBodyShape());
                item.setValueType(1);
                items.add(item);
            }
            if (modelsBean.isNeedShow(11)) {
                item = new QNScaleItemData();
                item.setName("protein");
                item.setType(11);
                item.setValue(data.getProtein());
                item.setValueType(0);
                items.add(item);
            }
            if (modelsBean.isNeedShow(12)) {
                item = new QNScaleItemData();
                item.setName("lean body weight");
                item.setType(12);
                item.setValue(data.getLbm());
                item.setValueType(0);
                items.add(item);
            }
            if (modelsBean.isNeedShow(13)) {
                item = new QNScaleItemData();
                item.setName("muscle mass");
                item.setType(13);
                item.setValue(data.getMuscleMass());
                item.setValueType(0);
                items.add(item);
            }
            if (modelsBean.isNeedShow(14)) {
                item = new QNScaleItemData();
                item.setName("metabolic age");
                item.setType(14);
                item.setValue(data.getBodyAge());
                item.setValueType(1);
                items.add(item);
            }
            if (modelsBean.isNeedShow(15)) {
                item = new QNScaleItemData();
                item.setName("health score");
                item.setType(15);
                item.setValue(data.getScore());
                item.setValueType(0);
                items.add(item);
            }
            // Heart rate appears whenever the reading has one (>= 0), even if the model hides it;
            // when the model shows it but the reading is negative the value is clamped, so -1 with
            // flag 16 on gives an item of 0.0.
            if (data.getHeartRate() >= 0 || modelsBean.isNeedShow(16)) {
                item = new QNScaleItemData();
                item.setName("heart rate");
                item.setType(16);
                item.setValue(data.getHeartRate() >= 0 ? data.getHeartRate() : 0.0);
                item.setValueType(1);
                items.add(item);
            }
            if (modelsBean.isNeedShow(17)) {
                item = new QNScaleItemData();
                item.setName("heart index");
                item.setType(17);
                item.setValue(data.getHeartIndex());
                item.setValueType(0);
                items.add(item);
            }
            // Types 33 and 34 are both gated by flag 19 and built by ScaleItemBuilder from user
            // and data instead of inline.
            if (modelsBean.isNeedShow(19)) {
                items.add(ScaleItemBuilder.createItem(user, data, 33));
            }
            if (modelsBean.isNeedShow(19)) {
                items.add(ScaleItemBuilder.createItem(user, data, 34));
            }
            // Type 32 is forced in for eight-electrode readings regardless of flag 18.
            if (data.isEightData() || modelsBean.isNeedShow(18)) {
                items.add(ScaleItemBuilder.createItem(user, data, 32));
            }

        // Segment items exist only for eight-electrode readings: 101 to 105 are segment muscle
        // weights and 106 to 110 segment fats, each in the order right arm, left arm, trunk, right
        // leg, left leg, and 111 to 117 come from ScaleItemBuilder.
        if (data.isEightData()) {
            item = new QNScaleItemData();
            item.setName("right upper limb muscle weight");
            item.setType(101);
            item.setValue(data.getMuscleRH());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("left upper limb muscle weight");
            item.setType(102);
            item.setValue(data.getMuscleLH());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("trunk muscle weight");
            item.setType(103);
            item.setValue(data.getMuscleT());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("lower right muscle weight");
            item.setType(104);
            item.setValue(data.getMuscleRF());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("lower left muscle weight");
            item.setType(105);
            item.setValue(data.getMuscleLF());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("right upper limb fat");
            item.setType(106);
            item.setValue(data.getFatRH());
            item.setValueType(0);
            items.add(item);

            item = new QNScaleItemData();
            item.setName("left upper limb fat");
            item.setType(107);
            item.setValue(data.getFatLH());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("trunk fat");
            item.setType(108);
            item.setValue(data.getFatT());
            item.setValueType(0);
            items.add(item);

            item = new QNScaleItemData();
            item.setName("right leg fat");
            item.setType(109);
            item.setValue(data.getFatRF());
            item.setValueType(0);
            items.add(item);


            item = new QNScaleItemData();
            item.setName("left leg fat");
            item.setType(110);
            item.setValue(data.getFatLF());
            item.setValueType(0);
            items.add(item);


            items.add(ScaleItemBuilder.createItem(user, data, 111));
            items.add(ScaleItemBuilder.createItem(user, data, 112));
            items.add(ScaleItemBuilder.createItem(user, data, 113));
            items.add(ScaleItemBuilder.createItem(user, data, 114));
            items.add(ScaleItemBuilder.createItem(user, data, 115));
            items.add(ScaleItemBuilder.createItem(user, data, 116));
            items.add(ScaleItemBuilder.createItem(user, data, 117));
        }
        // Added for eight-electrode readings or when the model enables added items; types 22, 27,
        // 28, 29 and 30 are also given the eight-electrode flag, the others are not.
        if (data.isEightData() || modelsBean.isAddedShow()) {
            items.add(ScaleItemBuilder.createItemWithEightFlag(user, data, 22, data.isEightData()));
            items.add(ScaleItemBuilder.createItem(user, data, 26));
            items.add(ScaleItemBuilder.createItemWithEightFlag(user, data, 27, data.isEightData()));
            items.add(ScaleItemBuilder.createItem(user, data, 31));
            items.add(ScaleItemBuilder.createItem(user, data, 21));
            items.add(ScaleItemBuilder.createItem(user, data, 25));
            items.add(ScaleItemBuilder.createItem(user, data, 24));
            items.add(ScaleItemBuilder.createItem(user, data, 23));
            items.add(ScaleItemBuilder.createItemWithEightFlag(user, data, 28, data.isEightData()));
            items.add(ScaleItemBuilder.createItemWithEightFlag(user, data, 29, data.isEightData()));
            items.add(ScaleItemBuilder.createItemWithEightFlag(user, data, 30, data.isEightData()));
        }


        // Everything put in this object is packed into hmac, and setFatThreshold and
        // adjustVisitorData read these exact keys back, so renaming a key breaks those paths.
        JSONObject jsonObject = new JSONObject();
        SimpleDateFormat sdFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        boolean isEightData = data.isEightData();
        try {
            // The _adjust keys hold getResistance50/500 while the plain keys hold the true
            // resistances; setFatThreshold reads the _adjust pair as its baseline.
            jsonObject.put("resistance_50_adjust", data.getResistance50());
            jsonObject.put("resistance_500_adjust", data.getResistance500());
            jsonObject.put("resistance_50", data.getTrueResistance50());
            jsonObject.put("resistance_500", data.getTrueResistance500());
            // Both are 0 unless setFatThreshold ran first, in which case they carry the adjust
            // values from the hmac it was given.
            jsonObject.put("last_resistance_50_adjust", lastResistance50Adjust);
            jsonObject.put("last_resistance_500_adjust", lastResistance500Adjust);

            // This weight is what the recalculation paths hand to the adjuster via setWeight.
            jsonObject.put("weight", weight);

            // SimpleDateFormat built with only a pattern uses the default locale and time zone, so
            // the stored time is local with second precision.
            jsonObject.put("measure_time", sdFormatter.format(measureTime));
            jsonObject.put("mac", data.getMac());

            jsonObject.put("heart_rate", data.getHeartRate());
            if (device != null) {
                jsonObject.put("model_id", device.getModeId());
            }

            // eight_flag 1 is what makes setFatThreshold read the segment resistances back from
            // this JSON.
            jsonObject.put("eight_flag", isEightData ? 1 : 0);

            // 0: wifi device, 1: bluetooth only
            jsonObject.put("category", device != null && device.isSupportWifi() ? 0 : 1);

            jsonObject.put("method", data.getMethod());

            // Segment resistances at both frequencies go in under readable keys so an adjuster can
            // be rebuilt from the hmac alone.
            if (isEightData) {

                jsonObject.put("res20_left_arm", data.getResistanceLH20());
                jsonObject.put("res20_left_leg", data.getResistanceLF20());
                jsonObject.put("res20_right_arm", data.getResistanceRH20());
                jsonObject.put("res20_right_leg", data.getResistanceRF20());
                jsonObject.put("res20_trunk", data.getResistanceT20());

                jsonObject.put("res100_left_arm", data.getResistanceLH100());
                jsonObject.put("res100_left_leg", data.getResistanceLF100());
                jsonObject.put("res100_right_arm", data.getResistanceRH100());
                jsonObject.put("res100_right_leg", data.getResistanceRF100());
                jsonObject.put("res100_trunk", data.getResistanceT100());
                String strOriginResistances = "";
                // Reads the hmac from the previous call before it is overwritten below, so
                // repeated convertData calls during recalculation keep the origin_resistances
                // string first recorded instead of building a new one.
                if (!TextUtils.isEmpty(YLPacker.unpack(this.hmac))) {
                    JSONObject originJsonObject = new JSONObject(YLPacker.unpack(hmac));
                    if (originJsonObject.has("origin_resistances")) {
                        strOriginResistances = originJsonObject.getString("origin_resistances");
                    }
                }

                // A fresh string lists left arm, right arm, left leg, right leg, trunk at 20, then
                // the same at 100, then weight, each followed by a comma including the last; a
                // weight of 60.5 ends it with "60.5,". This order differs from the key order
                // above.
                if (TextUtils.isEmpty(strOriginResistances)) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(data.getResistanceLH20() + ",");
                    sb.append(data.getResistanceRH20() + ",");
                    sb.append(data.getResistanceLF20() + ",");
                    sb.append(data.getResistanceRF20() + ",");
                    sb.append(data.getResistanceT20() + ",");
                    sb.append(data.getResistanceLH100() + ",");
                    sb.append(data.getResistanceRH100() + ",");
                    sb.append(data.getResistanceLF100() + ",");
                    sb.append(data.getResistanceRF100() + ",");
                    sb.append(data.getResistanceT100() + ",");
                    sb.append(data.getWeight() + ",");

                    jsonObject.put("origin_resistances", sb);
                    QNLogUtils.logAndWrite("Eight", "生成全新的origin_resistances");
                } else {
                    jsonObject.put("origin_resistances", strOriginResistances);
                    QNLogUtils.logAndWrite("Eight", "延用旧有的origin_resistances");
                }
            }
            //加密
            hmac = YLPacker.pack(jsonObject.toString());
        } catch (JSONException e) {
            // On a JSON error hmac keeps its previous value while items and the other fields are
            // already updated, and the closing log line is skipped.
            e.printStackTrace();
            return this;
        }
        QNLogUtils.logAndWrite(logTag, "resistance50=" + resistance50 + ",resistance500=" + resistance500);
        return this;
    }

    /**
     * Recalculates this reading against a body fat threshold using the adjust values inside hmac,
     * replacing items and this.hmac; resultCallback must not be null because every path calls it.
     */
    public void setFatThreshold(@NonNull String hmac, @NonNull Double fatThreshold, QNResultCallback resultCallback) {
        // An empty hmac is rejected before any unpacking.
        if(TextUtils.isEmpty(hmac)){
            QNLogUtils.logAndWrite(logTag,"setFatThreshold,hmac 传入为空");
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(YLPacker.unpack(hmac));
            // Both last-adjust fields are overwritten before the zero check, so even a rejected
            // call changes what the next convertData writes.
            this.lastResistance50Adjust = jsonObject.getInt("resistance_50_adjust");
            this.lastResistance500Adjust = jsonObject.getInt("resistance_500_adjust");
            // Only resistance_50_adjust is checked for zero; a zero there is reported as an
            // illegal argument and nothing is recalculated.
            if (this.lastResistance50Adjust == 0) {
                QNLogUtils.logAndWrite(logTag, "hmac 上一次传入值为0");
                resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
                return;
            }
            // Without eight_flag, or with it 0, the adjuster has only the two adjust values and
            // the threshold; with eight_flag 1 every res20 and res100 key must be present or
            // getDouble throws into the catch.
            ResistanceAdjustImpl resistanceAdjust = new ResistanceAdjustImpl(lastResistance50Adjust, lastResistance500Adjust, fatThreshold);
            if (jsonObject.has("eight_flag")) {
                int eightFlag = jsonObject.getInt("eight_flag");
                // weight is read whenever eight_flag exists, even when it is 0, so an hmac with
                // eight_flag but no weight ends in an error result.
                double jWeightSource = jsonObject.getDouble("weight");
                if (eightFlag == 1) {
                    resistanceAdjust.setResistanceRH20(jsonObject.getDouble("res20_right_arm"));
                    resistanceAdjust.setResistanceLH20(jsonObject.getDouble("res20_left_arm"));
                    resistanceAdjust.setResistanceT20(jsonObject.getDouble("res20_trunk"));
                    resistanceAdjust.setResistanceRF20(jsonObject.getDouble("res20_right_leg"));
                    resistanceAdjust.setResistanceLF20(jsonObject.getDouble("res20_left_leg"));
                    resistanceAdjust.setResistanceRH100(jsonObject.getDouble("res100_right_arm"));
                    resistanceAdjust.setResistanceLH100(jsonObject.getDouble("res100_left_arm"));
                    resistanceAdjust.setResistanceT100(jsonObject.getDouble("res100_trunk"));
                    resistanceAdjust.setResistanceRF100(jsonObject.getDouble("res100_right_leg"));
                    resistanceAdjust.setResistanceLF100(jsonObject.getDouble("res100_left_leg"));
                    resistanceAdjust.setWeight(jWeightSource);
                }
            }
            // The adjuster goes into the shared singleton before generate and convertData run so
            // it is in place for both; it has to be removed afterwards so later measurements are
            // not adjusted too.
            ResistanceAdjustManager.getInstance().setResistanceAdapter(resistanceAdjust);
            ScaleMeasuredBean scaleMeasuredBean = new ScaleMeasuredBean();
            scaleMeasuredBean.setScaleProtocolType(getScaleProtocolType());
            scaleMeasuredBean.setData(this.bleScaleData);
            // user and bleScaleData come from an earlier convertData; on a fresh object user is
            // null, this call throws, and the catch reports an illegal argument.
            scaleMeasuredBean.setUser(user.toBleUser(user));
            scaleMeasuredBean.generate(true);

            // Rebuilds items and hmac while the adjuster is still installed; the new hmac records
            // the adjust values just read as last_resistance_50_adjust and
            // last_resistance_500_adjust.
            convertData(device, bleScaleData, user);

            // Cleared only if the installed adapter is still of this kind, so an adapter of
            // another type is left in place.
            if(ResistanceAdjustManager.getInstance().getAdjustAdapter() instanceof ResistanceAdjustImpl){
                ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
            }
            resultCallback.onResult(CheckStatus.OK.getCode(),CheckStatus.OK.getMsg());
        } catch (Exception e) {
            QNLogUtils.logAndWrite(logTag, "hmac 传入的加密字符串有错误");
            // A failure after the adapter went in must not leave it for later measurements.
            if (ResistanceAdjustManager.getInstance().getAdjustAdapter() instanceof ResistanceAdjustImpl) {
                ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
            }
            resultCallback.onResult(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode(),CheckStatus.ERROR_ILLEGAL_ARGUMENT.getMsg());
            return;
        }
    }

    /**
     * Regenerates a visitor reading from the segment resistances and weight in hmac with zero
     * adjust values and a zero threshold, then sends it through ScaleWspBleService; on failure the
     * caller's scaleMeasuredBean is sent unchanged instead.
     */
    protected void adjustVisitorData(Context context, String hmac, ScaleMeasuredBean scaleMeasuredBean) {
        try {
            JSONObject jsonObject = new JSONObject(YLPacker.unpack(hmac));

            ResistanceAdjustImpl resistanceAdjust = new ResistanceAdjustImpl(0, 0, 0.0);
            // Unlike setFatThreshold there is no eight_flag check, so weight and all ten segment
            // keys must exist; an hmac without them fails here and takes the fallback.
            double jWeightSource = jsonObject.getDouble("weight");

            resistanceAdjust.setResistanceRH20(jsonObject.getDouble("res20_right_arm"));
            resistanceAdjust.setResistanceLH20(jsonObject.getDouble("res20_left_arm"));
            resistanceAdjust.setResistanceT20(jsonObject.getDouble("res20_trunk"));
            resistanceAdjust.setResistanceRF20(jsonObject.getDouble("res20_right_leg"));
            resistanceAdjust.setResistanceLF20(jsonObject.getDouble("res20_left_leg"));
            resistanceAdjust.setResistanceRH100(jsonObject.getDouble("res100_right_arm"));
            resistanceAdjust.setResistanceLH100(jsonObject.getDouble("res100_left_arm"));
            resistanceAdjust.setResistanceT100(jsonObject.getDouble("res100_trunk"));
            resistanceAdjust.setResistanceRF100(jsonObject.getDouble("res100_right_leg"));
            resistanceAdjust.setResistanceLF100(jsonObject.getDouble("res100_left_leg"));
            resistanceAdjust.setWeight(jWeightSource);

            // Same order as setFatThreshold: install the adjuster, generate, convertData, then
            // remove it; here the regenerated bean, not the caller's, is what gets sent.
            ResistanceAdjustManager.getInstance().setResistanceAdapter(resistanceAdjust);

            ScaleMeasuredBean resultScaleMeasuredBean = new ScaleMeasuredBean();
            resultScaleMeasuredBean.setScaleProtocolType(getScaleProtocolType());
            resultScaleMeasuredBean.setData(this.bleScaleData);
            resultScaleMeasuredBean.setUser(user.toBleUser(user));
            resultScaleMeasuredBean.generate(true);

            convertData(device, bleScaleData, user);

            if(ResistanceAdjustManager.getInstance().getAdjustAdapter() instanceof ResistanceAdjustImpl){
                ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
            }
            // Sent only after the adapter has been cleared.
            ScaleWspBleService.sendAdjustVisitorData(context,resultScaleMeasuredBean);

        } catch (Exception e) {
            // The adapter may already be installed when the failure happens, so it is removed here
            // before the fallback send.
            if (ResistanceAdjustManager.getInstance().getAdjustAdapter() instanceof ResistanceAdjustImpl) {
                ResistanceAdjustManager.getInstance().setResistanceAdapter(null);
            }
            // The log separates an empty hmac from an unreadable one; both send the original bean.
            if(TextUtils.isEmpty(hmac)){
                QNLogUtils.logAndWrite(logTag, "adjustVisitorData,hmac 传入为空");
            }else {
                QNLogUtils.logAndWrite(logTag, "adjustVisitorData, hmac 传入的加密字符串有错误\nhamc: "+hmac);
            }
            ScaleWspBleService.sendAdjustVisitorData(context,scaleMeasuredBean);
        }
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; items, device, bleScaleData and
     * the last-adjust values are not carried, so items starts empty and the recalculation paths
     * lack the raw reading.
     */
    protected QNScaleData(Parcel in) {
        user = in.readParcelable(QNUser.class.getClassLoader());
        long tmpTime = in.readLong();
        // -1 is the marker writeToParcel uses for a null measureTime.
        this.measureTime = tmpTime == -1 ? null : new Date(tmpTime);
        hmac = in.readString();
        this.height = in.readDouble();
        this.heightMode = in.readInt();
        this.weight = in.readDouble();
        this.resistance50 = in.readInt();
        this.resistance500 = in.readInt();
        this.scaleProtocolType = in.readInt();
    }

    public static final Creator<QNScaleData> CREATOR = new Creator<QNScaleData>() {
        @Override
        public QNScaleData createFromParcel(Parcel in) {
            return new QNScaleData(in);
        }

        @Override
        public QNScaleData[] newArray(int size) {
            return new QNScaleData[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Any field added here must be read in the Parcel constructor at the same position, or
        // every later value shifts.
        dest.writeParcelable(user, flags);
        dest.writeLong(measureTime != null ? measureTime.getTime() : -1);
        dest.writeString(hmac);
        dest.writeDouble(height);
        dest.writeInt(heightMode);
        dest.writeDouble(weight);
        dest.writeInt(resistance50);
        dest.writeInt(resistance500);
        dest.writeInt(scaleProtocolType);
    }
}
