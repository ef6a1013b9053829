/*
 * Carries an app's user and converts it to and from the scale layer's BleUser. build sets
 * everything except selfhood and checks nothing. toBleUser accepts only the gender strings "male"
 * and "female". initWithBleUser copies back only the fields BleUser carries, leaving shape, goal,
 * indicate config and selfhood as they were.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleUser;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import java.util.Date;

/**
 * A user as an app builds it with QNBleApi.buildUser.
 */
public class QNUser {

    private String userId;
    private int height;
    private String gender;
    private Date birthDay;
    private int athleteType;
    /**
     * Shape and goal start as NONE, but build assigns whatever it is given, null included.
     */
    private UserShape userShape = UserShape.SHAPE_NONE;
    private UserGoal userGoal = UserGoal.GOAL_NONE;
    private double clothesWeight;
    private int index;
    private int secret;
    /**
     * A null config counts as measuring fat and showing the indicator, as isMeasureFat and
     * isIndicateDis show.
     */
    private QNIndicateConfig indicateConfig;
    /**
     * Starts at 0, which isSelfhoodValid treats as invalid.
     */
    private int selfhood;

    /**
     * Returns this so it can be chained, as in new QNUser().build(...).
     */
    public QNUser build(String userId, int height, String gender, Date birthDay, int athleteType, UserShape userShape,
                        UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig indicateConfig) {
        this.userId = userId;
        this.height = height;
        this.gender = gender;
        this.birthDay = birthDay;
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
     * The scale layer's user for the given one; null unless its gender is "male" or "female".
     */
    public BleUser toBleUser(QNUser user) {
        // Reads the argument, not this. The check is case-sensitive, so "Male" or a null gender
        // gives null.
        if (!"male".equals(user.gender) && !"female".equals(user.gender)) {
            return null;
        }
        BleUser bleUser = new BleUser();
        bleUser.setUserId(user.userId);
        bleUser.setHeight(user.height);
        // "male" maps to GENDER_MALE and "female" to GENDER_FEMALE; the secret becomes the user
        // key below.
        bleUser.setGender("male".equals(user.gender) ? BleUser.GENDER_MALE : BleUser.GENDER_FEMALE);
        bleUser.setBirthday(user.birthDay);
        bleUser.setAthleteType(user.athleteType);
        bleUser.setClothesWeight(user.clothesWeight);
        bleUser.setUserIndex(user.index);
        bleUser.setUserKey(user.secret);
        return bleUser;
    }

    public void initWithBleUser(BleUser bleUser) {
        userId = bleUser.getUserId();
        height = bleUser.getHeight();
        // Any value other than GENDER_MALE becomes "female", so a round trip from "male" to
        // GENDER_MALE and back gives "male" again.
        gender = bleUser.getGender() == BleUser.GENDER_MALE ? "male" : "female";
        birthDay = bleUser.getBirthday();
        athleteType = bleUser.getAthleteType();
        clothesWeight = bleUser.getClothesWeight();
        index = bleUser.getUserIndex();
        secret = bleUser.getUserKey();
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

    public Date getBirthDay() {
        return birthDay;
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

    public double getClothesWeight() {
        return clothesWeight;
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

    /**
     * An algorithm the app chose for this user; it wins over the matched one when valid.
     */
    public int getSelfhood() {
        return selfhood;
    }

    public void setSelfhood(int selfhood) {
        this.selfhood = selfhood;
    }

    public boolean isSelfhoodValid() {
        // Only positive values count: 3 is valid, while 0 and -1 are not.
        return selfhood > 0;
    }

    public boolean isMeasureFat() {
        // True when no indicate config was given.
        return indicateConfig == null || indicateConfig.isMeasureFat();
    }

    public boolean isIndicateDis() {
        // False when no indicate config was given.
        return indicateConfig != null && indicateConfig.isIndicateDis();
    }

    @Override
    public String toString() {
        // Leaves out the birthday, clothes weight, secret and selfhood.
        return "QNUser{userId='" + userId + "', height=" + height + ", gender='" + gender + "', athleteType="
                + athleteType + ", userShape=" + userShape + ", userGoal=" + userGoal + ", index=" + index + "}";
    }
}
