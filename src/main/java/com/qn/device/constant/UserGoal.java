package com.qn.device.constant;

/**
 * The user's goal; with UserShape it selects the algorithm (AlgorithmUtils).
 */
public enum UserGoal {
    GOAL_NONE(0),
    GOAL_LOSE_FAT(1),
    GOAL_GAIN_MUSCLE(2);

    private final int code;

    UserGoal(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
