package sdk.core.internal.util;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

/**
 * Chooses the body-fat algorithm from the user's shape and goal.
 */
public class AlgorithmUtils {

    /**
     * WSP scales take an athlete's algorithm with this bit set.
     */
    private static final int WSP_ATHLETE_BIT = 0x80;

    private AlgorithmUtils() {
    }

    /**
     * -1 rejects the pair (a shape without a goal, or a goal without a shape), 0 means neither is
     * given, 10 means the pair needs no special algorithm; otherwise the algorithm the pair needs.
     */
    public static int matchAlgorithm(UserShape shape, UserGoal goal) {
        boolean noShape = shape == UserShape.SHAPE_NONE;
        boolean noGoal = goal == UserGoal.GOAL_NONE;
        if (noShape && noGoal) {
            return 0;
        }
        if (noShape || noGoal) {
            return -1;
        }
        if (shape == UserShape.SHAPE_SLIM && goal == UserGoal.GOAL_GAIN_MUSCLE) {
            return 3;
        }
        if (shape == UserShape.SHAPE_STRONG && goal == UserGoal.GOAL_LOSE_FAT) {
            return 4;
        }
        return 10;
    }

    /**
     * The WSP scale's code: the algorithm itself, with the athlete bit for athleteType 1.
     */
    public static int toWspAlgorithm(int athleteType, int algorithm) {
        return athleteType == 1 ? algorithm | WSP_ATHLETE_BIT : algorithm;
    }
}
