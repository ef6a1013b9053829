package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * What the last accepted config file left: the app id, its stamp and the supported models.
 */
public class FileDataHolder {

    public static String appId = "";
    public static long updateTimeStamp;
    public static int fmf;
    public static List<FileData.Model> models = new ArrayList<>();
    private static boolean supportPhysiqueCalculation;

    private FileDataHolder() {
    }

    public static void setFileData(FileData fileData) {
        appId = fileData.getAppId() == null ? "" : fileData.getAppId();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        fmf = fileData.getFmf();
        models = fileData.getModels();
        supportPhysiqueCalculation = fileData.isSupportPhysiqueCalculation();
    }

    public static boolean isSupportPhysiqueCalculation() {
        return supportPhysiqueCalculation;
    }

    /**
     * The listed model with this id, or null when the model is not supported.
     */
    public static FileData.Model getModel(String modelId) {
        for (FileData.Model model : models) {
            if (model.modelId != null && model.modelId.equals(modelId)) {
                return model;
            }
        }
        return null;
    }
}
