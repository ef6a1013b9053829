/*
 * Stand-in for the scale maker's BLE library (not to be had): one measurement. The maker's body
 * composition algorithms are not here; initWithAthlete computes BMI and the published
 * Deurenberg (1991) body-fat estimate from it, for every type.
 */
package com.qingniu.scale.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.Date;

public class BleScaleData implements Parcelable {

    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private double bmi;
    private double bodyFatRate;

    public BleScaleData() {
    }

    /**
     * BMI = weight / height(m)^2; body fat % = 1.2 BMI + 0.23 age - 10.8 sex - 5.4, sex 1 for
     * a man and 0 for a woman (Deurenberg, Weststrate and Seidell, 1991). Both to one decimal.
     */
    public void initWithAthlete(int type, int height, int age, int gender, int athleteType) {
        double meters = height / 100.0;
        double rawBmi = weight / (meters * meters);
        int sex = gender == BleUser.GENDER_MALE ? 1 : 0;
        bmi = round(rawBmi);
        bodyFatRate = round(1.2 * rawBmi + 0.23 * age - 10.8 * sex - 5.4);
    }

    private static double round(double value) {
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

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

    public int getHeartRate() {
        return heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(weight);
        dest.writeLong(measureTime == null ? -1 : measureTime.getTime());
        dest.writeInt(resistance50);
        dest.writeInt(resistance500);
        dest.writeInt(heartRate);
        dest.writeDouble(bmi);
        dest.writeDouble(bodyFatRate);
    }

    public static final Creator<BleScaleData> CREATOR = new Creator<BleScaleData>() {
        @Override
        public BleScaleData createFromParcel(Parcel in) {
            BleScaleData data = new BleScaleData();
            data.weight = in.readDouble();
            long time = in.readLong();
            data.measureTime = time == -1 ? null : new Date(time);
            data.resistance50 = in.readInt();
            data.resistance500 = in.readInt();
            data.heartRate = in.readInt();
            data.bmi = in.readDouble();
            data.bodyFatRate = in.readDouble();
            return data;
        }

        @Override
        public BleScaleData[] newArray(int size) {
            return new BleScaleData[size];
        }
    };
}
