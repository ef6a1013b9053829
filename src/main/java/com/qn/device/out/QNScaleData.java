/*
 * Holds one measurement's weight, body values, time, heart rate and resistances, all copied from
 * the scale layer's BleScaleData by convertDataWithPhysiqueCalculation.
 */
package com.qn.device.out;

import com.qingniu.scale.model.BleScaleData;

import java.util.Date;

/**
 * One measurement as an app reads it.
 */
public class QNScaleData {

    /**
     * All values stay 0 or null until convertDataWithPhysiqueCalculation runs.
     */
    private double weight;
    private double bmi;
    private double bodyFatRate;
    private Date measureTime;
    private int heartRate;
    private int resistance50;
    private int resistance500;

    /**
     * Copies seven values and returns this, so QNScaleStoreData can build and convert in one
     * expression. The bmi and body-fat rate are read as they already are in data.
     */
    public QNScaleData convertDataWithPhysiqueCalculation(BleScaleData data) {
        weight = data.getWeight();
        bmi = data.getBmi();
        bodyFatRate = data.getBodyFatRate();
        measureTime = data.getMeasureTime();
        heartRate = data.getHeartRate();
        resistance50 = data.getResistance50();
        resistance500 = data.getResistance500();
        return this;
    }

    public double getWeight() {
        return weight;
    }

    public double getBmi() {
        return bmi;
    }

    public double getBodyFatRate() {
        return bodyFatRate;
    }

    public Date getMeasureTime() {
        return measureTime;
    }

    public int getHeartRate() {
        return heartRate;
    }

    public int getResistance50() {
        return resistance50;
    }

    public int getResistance500() {
        return resistance500;
    }
}
