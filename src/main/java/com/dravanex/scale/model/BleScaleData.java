/*
 * Holds one body measurement in a single mutable object. Raw weight and resistances come in
 * through setters or a Parcel, ScaleMeasuredBean.generate writes the computed composition back
 * into the same object, and getters read everything out. initWithAthlete is a second way to fill
 * the composition when there is no resistance. encryptPair is the one piece of logic shared with
 * generate: it maps a resistance pair to the pair the app sees, and encryptResistance formats that
 * result as text.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Date;

/**
 * One measurement: what the scale sent and the body composition computed from it. heartRate is -1
 * when the scale sent none. Only what a scale sends goes through a Parcel; the computed values are
 * made again by ScaleMeasuredBean.generate.
 */
public class BleScaleData implements Parcelable {
    public static String NOW_APP_ID;

    /**
     * Same unit as the weight fed to the BMI formula; every percentage below is a share of it.
     */
    private double weight;
    private Date measureTime;
    /**
     * Centimetres. generate replaces a value of 0 or less with the user's height and always writes
     * back the height it used.
     */
    private double height;
    private int heightMode;
    private String mac;
    private int method;
    private boolean hasMeasured;
    /**
     * After generate this always holds a pair that encryptPair maps back exactly, because generate
     * stores it only after the projection.
     */
    private int resistance50;
    private int resistance500;
    /**
     * After generate, the encryptPair result of resistance50/500; for example, 449 and 352 give
     * 501 and 400.
     */
    private int trueResistance50;
    private int trueResistance500;
    private int heartRate = -1;
    private double heartIndex;
    private double bmi;
    /**
     * Percent of weight, clamped to 3-70 by limitFat in both generate and initWithAthlete.
     */
    private double bodyfat;
    private double subfat;
    private double visfat;
    /**
     * water, muscle, protein and subfat are also percents of weight; lbm, bone and muscleMass are
     * masses.
     */
    private double water;
    private double muscle;
    private double bone;
    /**
     * A whole number after generate, which stores Math.round of the value.
     */
    private double bmr;
    /**
     * 1-9 after generate: three BMI classes times three body fat classes.
     */
    private int bodyShape;
    private double protein;
    private double lbm;
    private double muscleMass;
    /**
     * Never below 18 after generate.
     */
    private int bodyAge;
    /**
     * Between 0 and 100 after generate.
     */
    private double score;
    /**
     * Decides whether generate also fills the per-segment fat and muscle values below.
     */
    private boolean eightData;
    private String originResistances;
    /**
     * The fat values are masses: fatMass split by fixed shares. The muscle values split the soft
     * lean mass.
     */
    private double fatRH;
    private double muscleRH;
    private double fatLH;
    private double muscleLH;
    private double fatT;
    private double muscleT;
    private double fatRF;
    private double muscleRF;
    private double fatLF;
    private double muscleLF;
    /**
     * The 20 kHz resistances travel through the Parcel but generate does not read them;
     * generateSegments reads only the 100 kHz ones.
     */
    private double resistanceLH20;
    private double resistanceRH20;
    private double resistanceLF20;
    private double resistanceRF20;
    private double resistanceT20;
    private double resistanceLH100;
    private double resistanceRH100;
    private double resistanceLF100;
    private double resistanceRF100;
    private double resistanceT100;

    public double getWeight() {
        return weight;
    }

    public void setWeight(double weight) {
        this.weight = weight;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public void setMeasureTime(Date measureTime) {
        this.measureTime = measureTime;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
    }

    public int getHeightMode() {
        return heightMode;
    }

    public void setHeightMode(int heightMode) {
        this.heightMode = heightMode;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public int getMethod() {
        return method;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public boolean isHasMeasured() {
        return hasMeasured;
    }

    public void setHasMeasured(boolean hasMeasured) {
        this.hasMeasured = hasMeasured;
    }

    public int getResistance50() {
        return resistance50;
    }

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public int getTrueResistance50() {
        return trueResistance50;
    }

    public void setTrueResistance50(int trueResistance50) {
        this.trueResistance50 = trueResistance50;
    }

    public int getTrueResistance500() {
        return trueResistance500;
    }

    public void setTrueResistance500(int trueResistance500) {
        this.trueResistance500 = trueResistance500;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getHeartIndex() {
        return heartIndex;
    }

    public void setHeartIndex(double heartIndex) {
        this.heartIndex = heartIndex;
    }

    public double getBmi() {
        return bmi;
    }

    public void setBmi(double bmi) {
        this.bmi = bmi;
    }

    public double getBodyfat() {
        return bodyfat;
    }

    public void setBodyfat(double bodyfat) {
        this.bodyfat = bodyfat;
    }

    public double getSubfat() {
        return subfat;
    }

    public void setSubfat(double subfat) {
        this.subfat = subfat;
    }

    public double getVisfat() {
        return visfat;
    }

    public void setVisfat(double visfat) {
        this.visfat = visfat;
    }

    public double getWater() {
        return water;
    }

    public void setWater(double water) {
        this.water = water;
    }

    public double getMuscle() {
        return muscle;
    }

    public void setMuscle(double muscle) {
        this.muscle = muscle;
    }

    public double getBone() {
        return bone;
    }

    public void setBone(double bone) {
        this.bone = bone;
    }

    public double getBmr() {
        return bmr;
    }

    public void setBmr(double bmr) {
        this.bmr = bmr;
    }

    public int getBodyShape() {
        return bodyShape;
    }

    public void setBodyShape(int bodyShape) {
        this.bodyShape = bodyShape;
    }

    public double getProtein() {
        return protein;
    }

    public void setProtein(double protein) {
        this.protein = protein;
    }

    public double getLbm() {
        return lbm;
    }

    public void setLbm(double lbm) {
        this.lbm = lbm;
    }

    public double getMuscleMass() {
        return muscleMass;
    }

    public void setMuscleMass(double muscleMass) {
        this.muscleMass = muscleMass;
    }

    public int getBodyAge() {
        return bodyAge;
    }

    public void setBodyAge(int bodyAge) {
        this.bodyAge = bodyAge;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public boolean isEightData() {
        return eightData;
    }

    public void setEightData(boolean eightData) {
        this.eightData = eightData;
    }

    public String getOriginResistances() {
        return originResistances;
    }

    public void setOriginResistances(String originResistances) {
        this.originResistances = originResistances;
    }

    public double getFatRH() {
        return fatRH;
    }

    public void setFatRH(double fatRH) {
        this.fatRH = fatRH;
    }

    public double getMuscleRH() {
        return muscleRH;
    }

    public void setMuscleRH(double muscleRH) {
        this.muscleRH = muscleRH;
    }

    public double getFatLH() {
        return fatLH;
    }

    public void setFatLH(double fatLH) {
        this.fatLH = fatLH;
    }

    public double getMuscleLH() {
        return muscleLH;
    }

    public void setMuscleLH(double muscleLH) {
        this.muscleLH = muscleLH;
    }

    public double getFatT() {
        return fatT;
    }

    public void setFatT(double fatT) {
        this.fatT = fatT;
    }

    public double getMuscleT() {
        return muscleT;
    }

    public void setMuscleT(double muscleT) {
        this.muscleT = muscleT;
    }

    public double getFatRF() {
        return fatRF;
    }

    public void setFatRF(double fatRF) {
        this.fatRF = fatRF;
    }

    public double getMuscleRF() {
        return muscleRF;
    }

    public void setMuscleRF(double muscleRF) {
        this.muscleRF = muscleRF;
    }

    public double getFatLF() {
        return fatLF;
    }

    public void setFatLF(double fatLF) {
        this.fatLF = fatLF;
    }

    public double getMuscleLF() {
        return muscleLF;
    }

    public void setMuscleLF(double muscleLF) {
        this.muscleLF = muscleLF;
    }

    public double getResistanceLH20() {
        return resistanceLH20;
    }

    public void setResistanceLH20(double resistanceLH20) {
        this.resistanceLH20 = resistanceLH20;
    }

    public double getResistanceRH20() {
        return resistanceRH20;
    }

    public void setResistanceRH20(double resistanceRH20) {
        this.resistanceRH20 = resistanceRH20;
    }

    public double getResistanceLF20() {
        return resistanceLF20;
    }

    public void setResistanceLF20(double resistanceLF20) {
        this.resistanceLF20 = resistanceLF20;
    }

    public double getResistanceRF20() {
        return resistanceRF20;
    }

    public void setResistanceRF20(double resistanceRF20) {
        this.resistanceRF20 = resistanceRF20;
    }

    public double getResistanceT20() {
        return resistanceT20;
    }

    public void setResistanceT20(double resistanceT20) {
        this.resistanceT20 = resistanceT20;
    }

    public double getResistanceLH100() {
        return resistanceLH100;
    }

    public void setResistanceLH100(double resistanceLH100) {
        this.resistanceLH100 = resistanceLH100;
    }

    public double getResistanceRH100() {
        return resistanceRH100;
    }

    public void setResistanceRH100(double resistanceRH100) {
        this.resistanceRH100 = resistanceRH100;
    }

    public double getResistanceLF100() {
        return resistanceLF100;
    }

    public void setResistanceLF100(double resistanceLF100) {
        this.resistanceLF100 = resistanceLF100;
    }

    public double getResistanceRF100() {
        return resistanceRF100;
    }

    public void setResistanceRF100(double resistanceRF100) {
        this.resistanceRF100 = resistanceRF100;
    }

    public double getResistanceT100() {
        return resistanceT100;
    }

    public void setResistanceT100(double resistanceT100) {
        this.resistanceT100 = resistanceT100;
    }

    /**
     * Protein share of the fat-free mass in the reference body (Brozek et al. 1963: water 73.8%,
     * protein 19.4%, mineral 6.8%).
     */
    public static double getAdjustProtein() {
        // generate also uses this share for protein, while initWithAthlete takes the share as a
        // parameter instead.
        return 0.194;
    }

    /**
     * The inverse of QNBleApi.generateScaleData's transform (r50 = 3·e500 − 1.5·e50, r500 =
     * 1.5·e50 − e500, each rounded half up): gives "e50,e500". Exact for a pair that transform can
     * give, which is where ScaleMeasuredBean.generate puts the pair it computes from.
     */
    public String encryptResistance(double weight, int resistance50, int resistance500) {
        // For example, 449 and 352 give "501,400", with the two numbers joined by a comma and no
        // spaces.
        int[] pair = encryptPair(resistance50, resistance500);
        return pair[0] + "," + pair[1];
    }

    static int[] encryptPair(int resistance50, int resistance500) {
        // r50 + r500 is 2·e500, plus 1 when e50 is odd (then both halves round up).
        int odd = Math.floorMod(resistance50 + resistance500, 2);
        // floorMod and floorDiv keep odd at 0 or 1, and e500 at the floor of the half sum, even
        // for a negative sum; a sum of 801 gives odd 1 and e500 400.
        int e500 = Math.floorDiv(resistance50 + resistance500, 2);
        // Write e50 as 2k + odd. Then 1.5·e50 − e500 rounds half up to 3k + 2·odd − e500, so k =
        // (r500 + e500 − 2·odd) / 3. Rounding that quotient picks the nearest k for a pair the
        // transform could not give. For 449 and 352: odd 1, e500 400, k = 750 / 3 = 250, e50 501.
        int e50 = 2 * (int) Math.round((resistance500 + e500 - 2 * odd) / 3.0) + odd;
        return new int[]{e50, e500};
    }

    /**
     * Body composition without resistance (physique estimate): body fat from BMI, age and gender
     * (Deurenberg et al. 1991), the fat-free mass split with the reference body's shares. The
     * algorithm and athlete type do not change it.
     */
    public void initWithAthlete(int algorithm, double height, int age, int gender, double weight, int athleteType,
                                double adjustProtein) {
        this.height = height;
        this.weight = weight;
        // Each value is rounded before the next one uses it. Example, a man (1) of 30 at 175 cm
        // and 70 kg: BMI 22.9, fat 1.2·22.9 + 6.9 − 10.8 − 5.4 = 18.2, lbm 57.3, water 60.4,
        // protein 15.9 with 0.194, muscleMass 53.4.
        bmi = ScaleMeasuredBean.round1(weight / Math.pow(height / 100, 2));
        // For a woman (0) the gender term drops out, so the same figures give 29.0.
        bodyfat = ScaleMeasuredBean.round1(ScaleMeasuredBean.limitFat(1.2 * bmi + 0.23 * age - 10.8 * gender - 5.4));
        lbm = ScaleMeasuredBean.round1(weight * (1 - bodyfat / 100));
        water = ScaleMeasuredBean.round1(0.738 * lbm / weight * 100);
        protein = ScaleMeasuredBean.round1(adjustProtein * lbm / weight * 100);
        // Unlike generate, this leaves bone, muscle, BMR and the derived indices as they were.
        muscleMass = ScaleMeasuredBean.round1(lbm * (1 - ScaleMeasuredBean.MINERAL_SHARE));
    }

    /**
     * Leaves every number 0, measureTime and the strings null, and heartRate -1.
     */
    public BleScaleData() {
    }

    /**
     * Reads in exactly the order writeToParcel writes. Moving or adding a field on one side only
     * would shift every later value.
     */
    protected BleScaleData(Parcel in) {
        weight = in.readDouble();
        long time = in.readLong();
        // -1 stands for a null time, matching the writer.
        measureTime = time == -1 ? null : new Date(time);
        height = in.readDouble();
        heightMode = in.readInt();
        mac = in.readString();
        method = in.readInt();
        // Booleans travel as ints, 1 for true.
        hasMeasured = in.readInt() == 1;
        resistance50 = in.readInt();
        resistance500 = in.readInt();
        trueResistance50 = in.readInt();
        trueResistance500 = in.readInt();
        // Overwrites the -1 default with the written value, which is -1 again when the scale sent
        // no heart rate.
        heartRate = in.readInt();
        eightData = in.readInt() == 1;
        originResistances = in.readString();
        resistanceLH20 = in.readDouble();
        resistanceRH20 = in.readDouble();
        resistanceLF20 = in.readDouble();
        resistanceRF20 = in.readDouble();
        resistanceT20 = in.readDouble();
        resistanceLH100 = in.readDouble();
        resistanceRH100 = in.readDouble();
        resistanceLF100 = in.readDouble();
        resistanceRF100 = in.readDouble();
        resistanceT100 = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields not written here come back as 0 on the receiving side.
        dest.writeDouble(weight);
        // A date is written as milliseconds since the epoch, or -1 when there is none.
        dest.writeLong(measureTime != null ? measureTime.getTime() : -1);
        dest.writeDouble(height);
        dest.writeInt(heightMode);
        dest.writeString(mac);
        dest.writeInt(method);
        dest.writeInt(hasMeasured ? 1 : 0);
        dest.writeInt(resistance50);
        dest.writeInt(resistance500);
        dest.writeInt(trueResistance50);
        dest.writeInt(trueResistance500);
        dest.writeInt(heartRate);
        dest.writeInt(eightData ? 1 : 0);
        dest.writeString(originResistances);
        dest.writeDouble(resistanceLH20);
        dest.writeDouble(resistanceRH20);
        dest.writeDouble(resistanceLF20);
        dest.writeDouble(resistanceRF20);
        dest.writeDouble(resistanceT20);
        dest.writeDouble(resistanceLH100);
        dest.writeDouble(resistanceRH100);
        dest.writeDouble(resistanceLF100);
        dest.writeDouble(resistanceRF100);
        dest.writeDouble(resistanceT100);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    /**
     * Android finds this field by the name CREATOR to rebuild objects from a Parcel.
     */
    public static final Creator<BleScaleData> CREATOR = new Creator<BleScaleData>() {
        @Override
        public BleScaleData createFromParcel(Parcel in) {
            return new BleScaleData(in);
        }

        @Override
        public BleScaleData[] newArray(int size) {
            // Returns an array of nulls for the platform to fill.
            return new BleScaleData[size];
        }
    };
}
