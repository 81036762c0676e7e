/*
 * App-side user record that moves between several forms: built with build, duplicated with copy,
 * converted to and from the scale's BleUser, and flattened into a Parcel. userId, userShape,
 * userGoal, measureFat and selfhood stay on this side. toBleUser carries none of them, and
 * fromBleUser leaves them untouched. The Parcel constructor reads fields in exactly the order
 * writeToParcel writes them, so both must change together.
 */
package com.qn.device.out;

import android.os.Parcel;
import android.os.Parcelable;

import com.dravanex.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * An app user as built by QNBleApi.buildUser. selfhood, when above 0, is the algorithm a
 * measurement was made with, and replaces the one connect would pick.
 */
public class QNUser implements Parcelable {
    private String userId;
    private int height;
    private String gender;
    private Date birthday;
    private int athleteType;
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    private QNIndicateConfig indicateConfig;
    private boolean measureFat = true;
    private int selfhood;

    public QNUser() {
    }

    /**
     * Assigns every field except measureFat and selfhood, which keep their current values, and
     * returns this for chaining.
     */
    public QNUser build(String userId, int height, String gender, Date birthday, int athleteType, UserShape userShape,
                        UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthday = birthday;
        this.athleteType = athleteType;
        this.userShape = userShape;
        this.userGoal = userGoal;
        this.clothesWeight = clothesWeight;
        this.index = index;
        this.secret = secret;
        this.indicateConfig = indicateConfig;
        return this;
    }

    /**
     * Birthday, indicateConfig and the enums are shared references, not clones, so changing the
     * Date through one user changes it in the other.
     */
    public QNUser copy() {
        QNUser user = new QNUser().build(userId, height, gender, birthday, athleteType, userShape, userGoal,
                clothesWeight, index, secret, indicateConfig);
        user.measureFat = measureFat;
        user.selfhood = selfhood;
        return user;
    }

    /**
     * @return null when the gender is neither "male" nor "female"
     */
    public BleUser toBleUser(QNUser user) {
        // Reads the argument's fields, not this object's, so a.toBleUser(b) converts b. The
        // comparison is case sensitive, so "Male" returns null.
        if (!"male".equals(user.gender) && !"female".equals(user.gender)) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setHeight(user.height);
        // The scale side encodes gender as 1 for male and 0 for female.
        bleUser.setGender("male".equals(user.gender) ? 1 : 0);
        bleUser.setBirthday(user.birthday);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        bleUser.setUserIndex(user.index);
        bleUser.setUserKey(user.secret);
        return bleUser;
    }

    /**
     * Inverse of toBleUser for the fields it carries, with two losses: the cast to int drops any
     * fraction of the height (170.9 becomes 170), and any gender code other than 1 becomes
     * "female".
     */
    public void fromBleUser(BleUser bleUser) {
        this.height = (int) bleUser.getHeight();
        this.gender = bleUser.getGender() == 1 ? "male" : "female";
        this.birthday = bleUser.getBirthday();
        this.athleteType = bleUser.getAthleteType();
        this.clothesWeight = bleUser.getClothesWeight();
        this.index = bleUser.getUserIndex();
        this.secret = bleUser.getUserKey();
    }

    public String getUserId() {
        return userId;
    }

    public int getHeight() {
        return height;
    }

    public String getGender() {
        return gender;
    }

    public Date getBirthday() {
        return birthday;
    }

    public int getAthleteType() {
        return athleteType;
    }

    public UserShape getUserShape() {
        return userShape;
    }

    public UserGoal getUserGoal() {
        return userGoal;
    }

    public int getIndex() {
        return index;
    }

    public void setUserIndex(int index) {
        this.index = index;
    }

    public int getSecret() {
        return secret;
    }

    public boolean isMeasureFat() {
        return measureFat;
    }

    public void setMeasureFat(boolean measureFat) {
        this.measureFat = measureFat;
    }

    public boolean isIndicateDis() {
        // True when no config was given, so indicators show by default; false only when a config
        // turns them off.
        return indicateConfig == null || indicateConfig.isShowIndicator();
    }

    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    public boolean isSelfhoodValid() {
        // Zero, the default, and negative values count as unset.
        return selfhood > 0;
    }

    @Override
    public String toString() {
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender + "', athleteType="
                + athleteType + ", userShape=" + userShape + ", userGoal=" + userGoal + ", index=" + index + "}";
    }

    /**
     * A birthday of -1 reads back as null. The enums travel by ordinal, so reordering the
     * UserShape or UserGoal constants makes old parcels read as other values, and an ordinal past
     * the end throws ArrayIndexOutOfBoundsException.
     */
    protected QNUser(Parcel in) {
        userId = in.readString();
        height = in.readInt();
        gender = in.readString();
        long time = in.readLong();
        birthday = time == -1 ? null : new Date(time);
        athleteType = in.readInt();
        userShape = UserShape.values()[in.readInt()];
        userGoal = UserGoal.values()[in.readInt()];
        clothesWeight = in.readDouble();
        index = in.readInt();
        secret = in.readInt();
        measureFat = in.readInt() == 1;
        // indicateConfig is neither written nor read, so a parceled user comes back without one
        // and isIndicateDis returns true.
        selfhood = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeInt(height);
        dest.writeString(gender);
        // -1 marks a null birthday for the reading constructor.
        dest.writeLong(birthday != null ? birthday.getTime() : -1);
        dest.writeInt(athleteType);
        dest.writeInt(userShape.ordinal());
        dest.writeInt(userGoal.ordinal());
        dest.writeDouble(clothesWeight);
        dest.writeInt(index);
        dest.writeInt(secret);
        // Booleans travel as 1 or 0 and are read back with == 1.
        dest.writeInt(measureFat ? 1 : 0);
        dest.writeInt(selfhood);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QNUser> CREATOR = new Creator<QNUser>() {
        @Override
        public QNUser createFromParcel(Parcel in) {
            return new QNUser(in);
        }

        @Override
        public QNUser[] newArray(int size) {
            return new QNUser[size];
        }
    };
}
