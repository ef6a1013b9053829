/*
 * Carries the settings for connecting a user-management scale as plain fields behind getters and
 * setters; it checks no value and does no work itself, so the code that reads it has to judge each
 * value. Every flag starts false and every object field null, except the delete list, which starts
 * empty. QNWspConfig extends it with the WSP fields.
 */
package com.qn.device.out;

import java.util.ArrayList;
import java.util.List;

/**
 * How connectUserScaleDevice connects a user-management scale: the current user, registration,
 * WiFi, OTA and the users to delete.
 */
public class QNUserScaleConfig {

    private QNUser curUser;
    private List<QNUser> userlist;
    /**
     * Starts as an empty list, so callers can add to it or iterate it without first setting one.
     */
    private List<Integer> deleteUsers = new ArrayList<>();
    private boolean visitor;
    private boolean change;
    private boolean regist;
    private boolean readSN;
    private boolean delayScreenOff;
    private boolean closeMeasureFat;
    private boolean longTimeValid;
    /**
     * Null when no WiFi config is set; QNWiFiConfig carries its own checks for the SSID, password
     * and server URL.
     */
    private QNWiFiConfig wifiConfig;
    private String otaUrl;
    private String encryption;
    private QNBleOTAConfig otaConfig;

    public QNUser getCurUser() {
        return curUser;
    }

    public void setCurUser(QNUser curUser) {
        this.curUser = curUser;
    }

    /**
     * The users registered on the scale; every index 1..8 not among them is deleted.
     */
    public List<QNUser> getUserlist() {
        return userlist;
    }

    public void setUserlist(List<QNUser> userlist) {
        // Keeps the caller's list itself, not a copy, so later changes to that list show through
        // here; null is stored as given.
        this.userlist = userlist;
    }

    /**
     * Never null.
     */
    public List<Integer> getDeleteUsers() {
        return deleteUsers;
    }

    public void setDeleteUsers(List<Integer> deleteUsers) {
        // The null check here keeps the field non-null; like setUserlist, a non-null list is kept
        // by reference, so the caller's later changes show through.
        this.deleteUsers = deleteUsers == null ? new ArrayList<>() : deleteUsers;
    }

    public boolean isVisitor() {
        return visitor;
    }

    public void setVisitor(boolean visitor) {
        this.visitor = visitor;
    }

    public boolean isChange() {
        return change;
    }

    public void setChange(boolean change) {
        this.change = change;
    }

    public boolean isRegist() {
        return regist;
    }

    public void setRegist(boolean regist) {
        this.regist = regist;
    }

    public boolean isReadSN() {
        return readSN;
    }

    public void setReadSN(boolean readSN) {
        this.readSN = readSN;
    }

    public boolean isDelayScreenOff() {
        return delayScreenOff;
    }

    public void setDelayScreenOff(boolean delayScreenOff) {
        this.delayScreenOff = delayScreenOff;
    }

    public boolean isCloseMeasureFat() {
        return closeMeasureFat;
    }

    public void setCloseMeasureFat(boolean closeMeasureFat) {
        this.closeMeasureFat = closeMeasureFat;
    }

    public boolean isLongTimeValid() {
        return longTimeValid;
    }

    public void setLongTimeValid(boolean longTimeValid) {
        this.longTimeValid = longTimeValid;
    }

    public QNWiFiConfig getWifiConfig() {
        return wifiConfig;
    }

    public void setWifiConfig(QNWiFiConfig wifiConfig) {
        this.wifiConfig = wifiConfig;
    }

    public String getOtaUrl() {
        return otaUrl;
    }

    public void setOtaUrl(String otaUrl) {
        this.otaUrl = otaUrl;
    }

    /**
     * The 16-character key of the WiFi data.
     */
    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public QNBleOTAConfig getOtaConfig() {
        return otaConfig;
    }

    public void setOtaConfig(QNBleOTAConfig otaConfig) {
        this.otaConfig = otaConfig;
    }
}
