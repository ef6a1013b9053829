package com.qn.device.constant;

/**
 * The user's body shape; with UserGoal it selects the algorithm (AlgorithmUtils).
 */
public enum UserShape {
    SHAPE_NONE(0),
    SHAPE_SLIM(1),
    SHAPE_STRONG(2);

    private final int code;

    UserShape(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
