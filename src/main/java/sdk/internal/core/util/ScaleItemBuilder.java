/*
 * Derives one display item from a BleScaleData and the user. The shared values are worked out
 * first: height squared, the 22 × height² standard weight, fat mass, soft lean mass, the limb sums
 * and the ideal fat rate. The switch then picks the item's name and formula. The ideal rate is the
 * midpoint of the fat range ScaleMeasuredBean gives for the user's gender and age. Every value is
 * rounded by round1 and returned with value type 0.
 */
package sdk.internal.core.util;

import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.ScaleMeasuredBean;
import com.qn.device.out.QNScaleItemData;
import com.qn.device.out.QNUser;

import sdk.core.internal.util.DateUtils;

/**
 * Items 21-34 and 111-117, made from a generated BleScaleData. Masses in kg, rates in %.
 */
public class ScaleItemBuilder {
    public static QNScaleItemData createItem(QNUser user, BleScaleData data, int type) {
        return createItemWithEightFlag(user, data, type, false);
    }

    /**
     * With eight, the fat and soft lean masses behind 22, 27, 28, 29 and 30 are the sums of the
     * five segments instead of the whole-body values.
     */
    public static QNScaleItemData createItemWithEightFlag(QNUser user, BleScaleData data, int type, boolean eight) {
        double weight = data.getWeight();
        double height2 = Math.pow(data.getHeight() / 100, 2);
        double standard = 22 * height2;
        double fatMass = eight ? data.getFatRH() + data.getFatLH() + data.getFatT() + data.getFatRF() + data.getFatLF()
                : weight * data.getBodyfat() / 100;
        double softLean = eight ? data.getMuscleRH() + data.getMuscleLH() + data.getMuscleT() + data.getMuscleRF()
                + data.getMuscleLF() : data.getMuscleMass();
        double limbMuscle = data.getMuscleRH() + data.getMuscleLH() + data.getMuscleRF() + data.getMuscleLF();
        double limbFat = data.getFatRH() + data.getFatLH() + data.getFatRF() + data.getFatLF();
        // Only the exact string "male" counts as 1; any other gender, including null, gives 0.
        double[] range = ScaleMeasuredBean.fatRange("male".equals(user.getGender()) ? 1 : 0,
                DateUtils.getAge(user.getBirthday()));
        // For example, a range of 15 to 25 gives an ideal rate of 20.
        double idealRate = (range[0] + range[1]) / 2;
        // The fat mass that, with this fat-free mass, gives the middle of the healthy range.
        double idealFatMass = (weight - fatMass) * idealRate / (100 - idealRate);
        String name;
        double value;
        switch (type) {
            case 21: name = "standard weight"; value = standard; break;
            case 22: name = "fat mass"; value = fatMass; break;
            // Positive when the user is below the standard weight: a standard of 70 at 75 kg gives
            // -5, the kilograms to lose.
            case 23: name = "weight control"; value = standard - weight; break;
            case 24: name = "body water mass"; value = weight * data.getWater() / 100; break;
            case 25: name = "protein mass"; value = weight * data.getProtein() / 100; break;
            // Percent above standard: 77 kg against a standard of 70 gives 10.
            case 26: name = "obesity degree"; value = (weight - standard) / standard * 100; break;
            case 27: name = "soft lean mass"; value = softLean; break;
            // For example, 70 kg with 14 kg of fat leaves 56 kg fat-free; at an ideal rate of 20
            // the ideal fat mass is 56 × 20 / 80 = 14, so fat control is 0.
            case 28: name = "fat control"; value = idealFatMass - fatMass; break;
            case 29: name = "fat-free mass index"; value = (weight - fatMass) / height2; break;
            case 30: name = "fat mass index"; value = fatMass / height2; break;
            // Mosteller.
            case 31: name = "body surface area"; value = Math.sqrt(data.getHeight() * weight / 3600); break;
            case 32: name = "skeletal muscle index"; value = weight * data.getMuscle() / 100 / height2; break;
            case 33: name = "ideal body fat rate"; value = idealRate; break;
            case 34: name = "ideal fat mass"; value = idealFatMass; break;
            // Right over left as a percent, so 100 means balanced; 112 reads the legs the same
            // way.
            case 111: name = "arm muscle balance"; value = data.getMuscleRH() / data.getMuscleLH() * 100; break;
            case 112: name = "leg muscle balance"; value = data.getMuscleRF() / data.getMuscleLF() * 100; break;
            case 113: name = "upper to lower muscle ratio";
                value = (data.getMuscleRH() + data.getMuscleLH()) / (data.getMuscleRF() + data.getMuscleLF()) * 100;
                break;
            case 114: name = "limb muscle mass"; value = limbMuscle; break;
            case 115: name = "limb muscle index"; value = limbMuscle / height2; break;
            case 116: name = "limb fat mass"; value = limbFat; break;
            // Trunk fat as a percent of the five-segment fat total.
            case 117: name = "trunk fat share"; value = data.getFatT() / (limbFat + data.getFatT()) * 100; break;
            // An unknown type still returns an item carrying that type, with an empty name and a
            // value of 0.
            default: name = ""; value = 0;
        }
        QNScaleItemData item = new QNScaleItemData();
        item.setType(type);
        item.setName(name);
        item.setValue(ScaleMeasuredBean.round1(value));
        item.setValueType(0);
        return item;
    }
}
