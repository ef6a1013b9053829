/*
 * Holds the decoded config file: app-level settings plus a list of Model entries, one per
 * supported scale model. The list is created empty and has no setter, so it is never null, and it
 * is filled by adding to what getModels returns. QNBleDevice reads a Model's fields when it is
 * built for a listed model id.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The decoded config file: which app may use the SDK, and the scale models it supports.
 */
public class FileData {

    /**
     * One supported scale model and its attributes.
     */
    public static class Model {
        /**
         * The id the model is listed under. QNBleDevice.initWithModelIdAndMac copies all the other
         * fields of a Model into the device, but takes its own model id from its argument.
         */
        public String modelId;
        public int deviceType;
        public int scaleCategory;
        public int defaultAlgorithm;
        public boolean oneToOne;
        public boolean lockFat;
        public boolean supportWifi;
        public boolean supportReadDeviceInfo;
        public boolean supportEightElectrodes;
        public boolean vaScale;
        public boolean thirdPartyScale;
        public boolean supportBow;
        public boolean supportReadSN;
    }

    private String appId;
    private long updateTimeStamp;
    private String packageNameArray;
    private int serverType;
    private int fmf;
    private boolean supportPhysiqueCalculation;
    /**
     * Returned live by getModels, so anything a caller adds shows up in every later read.
     */
    private List<Model> models = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    /**
     * Comma-separated package names; empty allows any package.
     */
    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    /**
     * 0 makes initSdk check the file online as well.
     */
    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public int getFmf() {
        return fmf;
    }

    public void setFmf(int fmf) {
        this.fmf = fmf;
    }

    public boolean isSupportPhysiqueCalculation() {
        return supportPhysiqueCalculation;
    }

    public void setSupportPhysiqueCalculation(boolean supportPhysiqueCalculation) {
        this.supportPhysiqueCalculation = supportPhysiqueCalculation;
    }

    public List<Model> getModels() {
        return models;
    }

    @Override
    public String toString() {
        // Prints only the model count, not the models, and leaves out fmf and the physique flag.
        return "FileData{appId='" + appId + "', updateTimeStamp=" + updateTimeStamp + ", packageNameArray='"
                + packageNameArray + "', serverType=" + serverType + ", models=" + models.size() + "}";
    }
}
