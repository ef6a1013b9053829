package sdk.core.internal.config;

import com.qingniu.scale.model.BleScaleConfig;
import com.qn.device.constant.QNUnit;

/**
 * Maps the SDK's weight units onto the scale layer's unit codes.
 */
public class UnitConverter {

    private UnitConverter() {
    }

    /**
     * An unknown unit falls back to kg.
     */
    public static int toScaleUnit(int sdkUnit) {
        switch (sdkUnit) {
            case QNUnit.QN_UNIT_LB:
                return BleScaleConfig.UNIT_LB;
            case QNUnit.QN_UNIT_JIN:
                return BleScaleConfig.UNIT_JIN;
            default:
                return BleScaleConfig.UNIT_KG;
        }
    }
}
