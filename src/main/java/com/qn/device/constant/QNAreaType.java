package com.qn.device.constant;

/**
 * The user's area, which selects the physique-calculation type.
 */
public enum QNAreaType {
    AreaTypeAsia(1);

    private final int code;

    QNAreaType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
