package sdk.core.internal.util;

import com.qingniu.qnble.scanner.ScanResult;
import com.qingniu.scale.utils.ScaleBleUtils;

public class ScanResultUtils {

    private ScanResultUtils() {
    }

    /**
     * True when the advertised model is in the config file's model list.
     */
    public static boolean isSupportedResult(ScanResult result) {
        return FileDataHolder.getModel(ScaleBleUtils.getModelId(result)) != null;
    }
}
