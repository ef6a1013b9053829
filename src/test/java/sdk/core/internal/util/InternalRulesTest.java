/*
 * Checks internal helpers: the algorithm code picked from body shape and goal, the age in whole
 * years from a birthday, and which coordinate strings pass and how they are formatted.
 */
package sdk.core.internal.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

import java.util.Calendar;

public class InternalRulesTest {

    @Test
    public void algorithmFollowsShapeAndGoal() {
        // Shape and goal must both be NONE or both be set; either one alone gives -1.
        assertEquals(0, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_NONE));
        assertEquals(-1, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_NONE));
        assertEquals(-1, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_NONE, UserGoal.GOAL_LOSE_FAT));
        assertEquals(3, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_GAIN_MUSCLE));
        assertEquals(4, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_STRONG, UserGoal.GOAL_LOSE_FAT));
        assertEquals(10, AlgorithmUtils.matchAlgorithm(UserShape.SHAPE_SLIM, UserGoal.GOAL_LOSE_FAT));
        // With 1 as the first argument the result is 4 with bit 0x80 set, 0x84.
        assertEquals(4, AlgorithmUtils.toWspAlgorithm(0, 4));
        assertEquals(0x84, AlgorithmUtils.toWspAlgorithm(1, 4));
    }

    @Test
    public void ageCountsWholeYearsAndIsNegativeForTheFuture() {
        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        assertEquals(30, DateUtils.getAge(birthday.getTime()));
        // One day later puts the thirtieth birthday tomorrow, so only 29 full years have passed.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        assertEquals(29, DateUtils.getAge(birthday.getTime()));
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        // A birthday in the future gives -1, not 0.
        assertEquals(-1, DateUtils.getAge(tomorrow.getTime()));
    }

    @Test
    public void coordinatesArePlainDecimalsWithin180() {
        assertTrue(LocationUtils.isValidCoordinate("-180"));
        assertTrue(LocationUtils.isValidCoordinate("113.9"));
        // The bound is inclusive: -180 passes and 180.5 fails; exponent notation and words are
        // refused.
        assertFalse(LocationUtils.isValidCoordinate("180.5"));
        assertFalse(LocationUtils.isValidCoordinate("1e2"));
        assertFalse(LocationUtils.isValidCoordinate("east"));
        // Six decimals are kept, rounding 113.1234567 up to 113.123457.
        assertEquals("113.123457", LocationUtils.formatCoordinate("113.1234567"));
    }
}
