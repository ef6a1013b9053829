/*
 * Converts a kilogram weight into the scale's unit and prints it with one decimal and a unit
 * suffix; any other unit prints as kg.
 */
package sdk.core.internal.util;

import com.qingniu.scale.model.BleScaleConfig;

import java.math.BigDecimal;

public class WeightFormatter {

    private static final double LB_PER_KG = 2.2046226218;
    private static final double JIN_PER_KG = 2.0;

    private WeightFormatter() {
    }

    /**
     * The weight in the scale unit, one decimal, followed by the unit: "132.3lb".
     */
    public static String formatWeight(double kg, int scaleUnit) {
        double value = kg;
        String unit = "kg";
        if (scaleUnit == BleScaleConfig.UNIT_LB) {
            value = kg * LB_PER_KG;
            unit = "lb";
        } else if (scaleUnit == BleScaleConfig.UNIT_JIN) {
            value = kg * JIN_PER_KG;
            unit = "jin";
        }
        // Going through String.valueOf rounds the printed decimal, not the binary double: 60 kg
        // gives 132.277357308 lb, printed as 132.3lb.
        return new BigDecimal(String.valueOf(value)).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + unit;
    }
}
