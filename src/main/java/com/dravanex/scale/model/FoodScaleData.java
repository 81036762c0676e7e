/*
 * An immutable snapshot of one kitchen scale message, made through one of two constructors and
 * passed between components as a Parcel. peelNotice tells the two kinds apart. A weight reading
 * keeps the weight and the unit list, with peel false. A notice keeps only peel, with weight 0 and
 * no units. The parcel holds the two flags, the weight, then the unit count followed by each code.
 */
package com.dravanex.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What a kitchen scale sent, as the extra of BROADCAST_GET_FOOD_SCALE_DATA: either a weight
 * reading (status packet 0x10) or a peel notice (packet 0x15).
 */
public class FoodScaleData implements Parcelable {
    private final boolean peelNotice;
    private final boolean peel;
    private final double weight;
    /** Scale unit codes (UnitConverter) the scale listed; empty until it lists them. */
    private final ArrayList<Integer> supportUnits;

    /**
     * Copies supportUnits, so later changes to the caller's list do not reach this object; a null
     * list throws from the ArrayList constructor.
     */
    public FoodScaleData(double weight, ArrayList<Integer> supportUnits) {
        this.peelNotice = false;
        this.peel = false;
        this.weight = weight;
        this.supportUnits = new ArrayList<>(supportUnits);
    }

    /**
     * A peel notice; peel tells whether the scale has started peeling.
     */
    public FoodScaleData(boolean peel) {
        this.peelNotice = true;
        this.peel = peel;
        this.weight = 0;
        this.supportUnits = new ArrayList<>();
    }

    protected FoodScaleData(Parcel in) {
        peelNotice = in.readInt() == 1;
        peel = in.readInt() == 1;
        weight = in.readDouble();
        int size = in.readInt();
        // The count written first sizes the list and bounds the loop, so reading stops exactly
        // where writeToParcel stopped.
        supportUnits = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            supportUnits.add(in.readInt());
        }
    }

    public boolean isPeelNotice() {
        return peelNotice;
    }

    public boolean isPeel() {
        return peel;
    }

    public double getWeight() {
        return weight;
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public ArrayList<Integer> getSupportUnits() {
        return supportUnits;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(peelNotice ? 1 : 0);
        dest.writeInt(peel ? 1 : 0);
        dest.writeDouble(weight);
        dest.writeInt(supportUnits.size());
        for (int unit : supportUnits) {
            dest.writeInt(unit);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FoodScaleData> CREATOR = new Creator<FoodScaleData>() {
        @Override
        public FoodScaleData createFromParcel(Parcel in) {
            return new FoodScaleData(in);
        }

        @Override
        public FoodScaleData[] newArray(int size) {
            return new FoodScaleData[size];
        }
    };
}
