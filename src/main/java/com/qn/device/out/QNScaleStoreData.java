/*
 * Collects the raw values of a measurement together with its user. generateScaleData then builds a
 * fresh BleScaleData from them, has it work out body values from the user's height, age, gender
 * and athlete type, and wraps the result in a new QNScaleData. DataEventReceiver fills this class
 * through the setters for both real-time and stored measurements.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;
import com.qingniu.scale.model.BleUser;

import java.util.Date;

/**
 * A measurement the scale stored while no phone was connected; generateScaleData turns it into
 * QNScaleData for its user.
 */
public class QNScaleStoreData {

    /**
     * The physique-calculation type of a measurement whose area is not known.
     */
    private static final int DEFAULT_TYPE = 1;

    private QNUser user;
    private double weight;
    private Date measureTime;
    private int resistance50;
    private int resistance500;
    private int heartRate;
    private int category;
    private QNBleDevice bleDevice;

    /**
     * Null without a user whose gender is valid.
     */
    public QNScaleData generateScaleData() {
        // toBleUser is given the same user it is called on. A null user, or one whose gender is
        // not exactly "male" or "female", ends here with null.
        BleUser bleUser = user == null ? null : user.toBleUser(user);
        if (bleUser == null) {
            return null;
        }
        // The raw values are set on the new object before initWithAthlete is called with the
        // user's figures.
        BleScaleData data = new BleScaleData();
        data.setWeight(weight);
        data.setMeasureTime(measureTime);
        data.setResistance50(resistance50);
        data.setResistance500(resistance500);
        data.setHeartRate(heartRate);
        data.initWithAthlete(DEFAULT_TYPE, bleUser.getHeight(), bleUser.calcAge(), bleUser.getGender(), bleUser.getAthleteType());
        // Each call builds new objects, so two calls return separate QNScaleData instances.
        return new QNScaleData().convertDataWithPhysiqueCalculation(data);
    }

    public void setUser(QNUser user) {
        this.user = user;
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

    public void setResistance50(int resistance50) {
        this.resistance50 = resistance50;
    }

    public void setResistance500(int resistance500) {
        this.resistance500 = resistance500;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setBleDevice(QNBleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }
}
