/*
 * Pairs one measurement with its user and turns the raw weight and resistances into body
 * composition. A caller sets data and user, then calls generate, which writes every result back
 * into that same BleScaleData. fatRate, fatRange, level and the rounding helpers feed generate,
 * and generateSegments adds per-segment values for eight-electrode readings. The optional adapter
 * may swap in an earlier resistance pair before anything is computed.
 */
package com.dravanex.scale.model;

import com.dravanex.scale.config.ResistanceAdjust;
import com.dravanex.scale.config.ResistanceAdjustManager;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * A measurement and its user. generate fills the body composition with published bioimpedance and
 * anthropometric formulas; values marked "derived" are simple indices made from those.
 */
public class ScaleMeasuredBean {
    /** Mineral share of the fat-free mass in the reference body (Brozek et al. 1963). */
    static final double MINERAL_SHARE = 0.068;
    /** Segment order RH, LH, T, RF, LF: lengths as shares of height, taken as fixed. */
    private static final double[] SEGMENT_LENGTH = {0.4, 0.4, 0.3, 0.5, 0.5};
    /** Shares of body mass per segment, head counted with the trunk (rounded from de Leva 1996). */
    private static final double[] SEGMENT_MASS = {0.05, 0.05, 0.5, 0.2, 0.2};
    /** Healthy body fat ranges for ages 20-39, 40-59 and 60+ (Gallagher et al. 2000). */
    private static final double[][] MALE_FAT = {{8, 20}, {11, 22}, {13, 25}};
    private static final double[][] FEMALE_FAT = {{21, 33}, {23, 34}, {24, 36}};

    private BleScaleData data;
    private BleUser user;
    private int scaleProtocolType;

    public BleScaleData getData() {
        return data;
    }

    public void setData(BleScaleData data) {
        this.data = data;
    }

    public BleUser getUser() {
        return user;
    }

    public void setUser(BleUser user) {
        this.user = user;
    }

    public void setScaleProtocolType(int scaleProtocolType) {
        this.scaleProtocolType = scaleProtocolType;
    }

    /**
     * Fills data from its weight and resistances and the user's height (unless data has one), age
     * and gender. Without both resistances only BMI is set. adjust applies the adapter held by
     * ResistanceAdjustManager. The pair computed from ends in resistance50/500, its encrypted form
     * (what the app sees and gives back to generateScaleData) in trueResistance50/500.
     */
    public void generate(boolean adjust) {
        // A positive height on the measurement wins, and it is written back so data always carries
        // the height used. Example: 70 kg at 175 cm gives 70 / 1.75² = 22.86, stored as 22.9.
        double height = data.getHeight() > 0 ? data.getHeight() : user.getHeight();
        double weight = data.getWeight();
        data.setHeight(height);
        data.setBmi(round1(weight / Math.pow(height / 100, 2)));
        int male = user.getGender();
        int age = user.calcAge();
        int r50 = data.getResistance50();
        int r500 = data.getResistance500();
        // With adjust false, or no adapter held, the raw pair goes straight on to the projection
        // below.
        ResistanceAdjust adapter = adjust ? ResistanceAdjustManager.getInstance().getAdjustAdapter() : null;
        if (adapter != null) {
            adapter.applySegments(data);
            // An earlier pair whose body fat lies within the threshold of this one's is kept, so
            // the reading does not move by noise.
            int last50 = adapter.getLastResistance50();
            // A last50 of 0 or less means there is no earlier pair. Both fat rates use the current
            // weight and height, so only the resistance differs. For example, with a threshold of
            // 1, 18.1% against 18.6% keeps the earlier pair, and r500 is taken from it too.
            if (last50 > 0 && Math.abs(fatRate(last50, weight, height, male) - fatRate(r50, weight, height, male))
                    <= adapter.getFatThreshold()) {
                r50 = last50;
                r500 = adapter.getLastResistance500();
            }
        }
        // The pair is put where generateScaleData's transform can give it back, so a measurement
        // recomputed from its hmac gives the same values.
        int[] encrypted = BleScaleData.encryptPair(r50, r500);
        // Example: raw 450 and 351 go through encryptPair to 501 and 400, so r50 = halfUp(1200 −
        // 751.5) = 449 and r500 = halfUp(751.5 − 400) = 352. A pair such as 450 and 350 passes
        // through unchanged.
        r50 = halfUp(encrypted[1] * 3 - encrypted[0] * 1.5);
        r500 = halfUp(encrypted[0] * 1.5 - encrypted[1]);
        data.setResistance50(r50);
        data.setResistance500(r500);
        data.setTrueResistance50(encrypted[0]);
        data.setTrueResistance500(encrypted[1]);
        // This check runs after the projection, so a pair that projects to a non-positive value
        // also leaves only BMI, height and the resistance fields set.
        if (r50 <= 0 || r500 <= 0) {
            return;
        }
        // Example: a man at 175 cm and 70 kg, with 500 as r50 after the projection, gets fat
        // 18.1%, fat mass 12.67, lbm 57.33 and bmr ≈ 1608.
        double fat = fatRate(r50, weight, height, male);
        double fatMass = weight * fat / 100;
        double lbm = weight - fatMass;
        double bone = MINERAL_SHARE * lbm;
        // Skeletal muscle (Janssen et al. 2000); water: Sun et al. 2003 fed the 500 kHz resistance,
        // which also passes through the cells.
        double muscle = 0.401 * height * height / r50 + 3.825 * male - 0.071 * age + 5.102;
        double water = (male == 1 ? 1.20 + 0.18 * weight : 3.75 + 0.11 * weight) + 0.45 * height * height / r500;
        // Katch-McArdle.
        double bmr = 370 + 21.6 * lbm;
        data.setBodyfat(round1(fat));
        data.setLbm(round1(lbm));
        data.setBone(round1(bone));
        data.setMuscleMass(round1(lbm - bone));
        data.setMuscle(round1(muscle / weight * 100));
        data.setWater(round1(water / weight * 100));
        data.setProtein(round1(BleScaleData.getAdjustProtein() * lbm / weight * 100));
        // The body age below uses the unrounded bmr. In the example, (700 + 1093.75 + 5 − 1608.4)
        // / 5 ≈ 38, with 18 as the floor.
        data.setBmr(Math.round(bmr));
        // Derived: the age whose Mifflin-St Jeor BMR equals this one.
        data.setBodyAge((int) Math.max(18, Math.round((10 * weight + 6.25 * height + (male == 1 ? 5 : -161) - bmr) / 5)));
        // Derived: about 15% (men) or 7% (women) of the fat is visceral; its level counts 0.25 kg.
        double visceral = fatMass * (male == 1 ? 0.15 : 0.07);
        data.setSubfat(round1((fatMass - visceral) / weight * 100));
        // Rounded, with 1 as the floor. In the example, 1.9 kg of visceral fat gives level 8 and
        // subfat 15.4%.
        data.setVisfat(Math.max(1, Math.round(visceral * 4)));
        // level counts a value equal to a bound as within. In the example, BMI 22.9 and 18.1% fat
        // for a man of 30 (range 8-20) give 3·1 + 1 + 1 = 5.
        double[] range = fatRange(male, age);
        // Derived: 1-9, BMI class (WHO 18.5/25) by 3 plus body fat class against the healthy range.
        data.setBodyShape(3 * level(data.getBmi(), 18.5, 25) + level(fat, range[0], range[1]) + 1);
        double ideal = (range[0] + range[1]) / 2;
        // Loses 3 points per BMI point away from 22 and 1.5 per fat point away from the range
        // midpoint, with 0 as the floor, so it stays within 0-100. The example scores 100 − 2.7 −
        // 6.1 ≈ 91.2.
        data.setScore(round1(Math.max(0, 100 - 3 * Math.abs(data.getBmi() - 22) - 1.5 * Math.abs(fat - ideal))));
        if (data.isEightData()) {
            generateSegments(height, fatMass, lbm - bone);
        }
    }

    /**
     * Soft lean mass spread over the segments by length²/resistance at 100 kHz, fat by segment
     * mass share.
     */
    private void generateSegments(double height, double fatMass, double softLean) {
        double[] resistance = {data.getResistanceRH100(), data.getResistanceLH100(), data.getResistanceT100(),
                data.getResistanceRF100(), data.getResistanceLF100()};
        double[] index = new double[5];
        double sum = 0;
        for (int i = 0; i < 5; i++) {
            // Needs positive 100 kHz resistances. If all five are equal, the right arm gets 0.16 /
            // 0.91 of the soft lean mass.
            index[i] = Math.pow(SEGMENT_LENGTH[i] * height, 2) / resistance[i];
            sum += index[i];
        }
        data.setMuscleRH(round1(softLean * index[0] / sum));
        data.setMuscleLH(round1(softLean * index[1] / sum));
        data.setMuscleT(round1(softLean * index[2] / sum));
        data.setMuscleRF(round1(softLean * index[3] / sum));
        data.setMuscleLF(round1(softLean * index[4] / sum));
        // The mass shares add up to 1, so the five fat values add back to fatMass up to rounding.
        data.setFatRH(round1(fatMass * SEGMENT_MASS[0]));
        data.setFatLH(round1(fatMass * SEGMENT_MASS[1]));
        data.setFatT(round1(fatMass * SEGMENT_MASS[2]));
        data.setFatRF(round1(fatMass * SEGMENT_MASS[3]));
        data.setFatLF(round1(fatMass * SEGMENT_MASS[4]));
    }

    /**
     * Body fat rate from the fat-free mass of Sun et al. 2003 (50 kHz).
     */
    private double fatRate(int resistance50, double weight, double height, int male) {
        // Example: 175 cm, 70 kg and r50 500 give index 61.25. A man's ffm is −10.68 + 39.81 +
        // 18.2 + 10 = 57.33, so (70 − 57.33) / 70 gives 18.1%.
        double index = height * height / resistance50;
        double ffm = male == 1 ? -10.68 + 0.65 * index + 0.26 * weight + 0.02 * resistance50
                : -9.53 + 0.69 * index + 0.17 * weight + 0.02 * resistance50;
        return limitFat((weight - ffm) / weight * 100);
    }

    /**
     * The healthy body fat range {low, high} for the gender (1 male) and age.
     */
    public static double[] fatRange(int male, int age) {
        double[][] ranges = male == 1 ? MALE_FAT : FEMALE_FAT;
        // Under 40, including under 20, takes the first row; 40-59 takes the second; 60 and up
        // takes the third.
        return ranges[age < 40 ? 0 : age < 60 ? 1 : 2];
    }

    /** 0 below low, 1 within, 2 above high. */
    private static int level(double value, double low, double high) {
        return value < low ? 0 : value > high ? 2 : 1;
    }

    static double limitFat(double fat) {
        // Clamps to 3-70: −5 becomes 3 and 80 becomes 70.
        return Math.min(70, Math.max(3, fat));
    }

    public static double round1(double value) {
        // Halves go toward positive infinity: 2.25 gives 2.3, but −2.25 gives −2.2.
        return Math.round(value * 10) / 10.0;
    }

    /** Rounds as QNBleApi.generateScaleData does. */
    private static int halfUp(double value) {
        // Going through the decimal text of the double makes 448.5 round as written. HALF_UP takes
        // −0.5 to −1, where Math.round would give 0.
        return new BigDecimal(String.valueOf(value)).setScale(0, RoundingMode.HALF_UP).intValue();
    }
}
