package com.qn.device.out;

/**
 * How connectWspDevice connects a WSP scale: the user-scale settings, plus the data URL, the
 * location of a bow scale and what the scale hides.
 */
public class QNWspConfig extends QNUserScaleConfig {

    private String dataUrl;
    private String longitude;
    private String latitude;
    private boolean hideWeight;
    private boolean closeHeartRate;

    /**
     * The server URL when the WiFi config has none.
     */
    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public boolean isHideWeight() {
        return hideWeight;
    }

    public void setHideWeight(boolean hideWeight) {
        this.hideWeight = hideWeight;
    }

    public boolean isCloseHeartRate() {
        return closeHeartRate;
    }

    public void setCloseHeartRate(boolean closeHeartRate) {
        this.closeHeartRate = closeHeartRate;
    }
}
