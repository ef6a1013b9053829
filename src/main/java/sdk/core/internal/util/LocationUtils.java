package sdk.core.internal.util;

import java.math.BigDecimal;

/**
 * Longitude and latitude as a bow scale takes them.
 */
public class LocationUtils {

    private LocationUtils() {
    }

    /**
     * A plain decimal number within -180..180.
     */
    public static boolean isValidCoordinate(String value) {
        if (value == null || !value.matches("-?\\d+(\\.\\d+)?")) {
            return false;
        }
        return Math.abs(Double.parseDouble(value)) <= 180;
    }

    /**
     * The coordinate with six decimals.
     */
    public static String formatCoordinate(String value) {
        return new BigDecimal(value).setScale(6, BigDecimal.ROUND_HALF_UP).toPlainString();
    }
}
