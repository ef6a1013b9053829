/*
 * Turns the config file's JSON text into one FileData in a single pass; any JSONException along
 * the way makes the whole result null rather than a partial object.
 */
package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the decoded config file (JSON) into FileData.
 */
public class FileDataParser {

    private FileDataParser() {
    }

    /**
     * Null for null input, for text that is not JSON, and for a file without an appId.
     */
    public static FileData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            FileData data = new FileData();
            // getString throws when appId is missing, which ends in null; the fields after it use
            // opt reads, so a missing one leaves 0, an empty string or false.
            data.setAppId(obj.getString("appId"));
            data.setUpdateTimeStamp(obj.optLong("updateTimeStamp"));
            data.setPackageNameArray(obj.optString("packageNameArray"));
            data.setServerType(obj.optInt("serverType"));
            data.setFmf(obj.optInt("fmf"));
            data.setSupportPhysiqueCalculation(obj.optBoolean("supportPhysiqueCalculation"));
            JSONArray models = obj.optJSONArray("models");
            // Without a models array the loop never runs and no models are added.
            for (int i = 0; models != null && i < models.length(); i++) {
                // An element that is not a JSON object fails the whole parse.
                JSONObject m = models.getJSONObject(i);
                FileData.Model model = new FileData.Model();
                // modelId and deviceType are required: one model missing either fails the whole
                // file, while its other attributes default as above.
                model.modelId = m.getString("modelId");
                model.deviceType = m.getInt("deviceType");
                model.scaleCategory = m.optInt("scaleCategory");
                model.defaultAlgorithm = m.optInt("defaultAlgorithm");
                model.oneToOne = m.optBoolean("oneToOne");
                model.lockFat = m.optBoolean("lockFat");
                model.supportWifi = m.optBoolean("supportWifi");
                model.supportReadDeviceInfo = m.optBoolean("supportReadDeviceInfo");
                model.supportEightElectrodes = m.optBoolean("supportEightElectrodes");
                model.vaScale = m.optBoolean("vaScale");
                model.thirdPartyScale = m.optBoolean("thirdPartyScale");
                model.supportBow = m.optBoolean("supportBow");
                model.supportReadSN = m.optBoolean("supportReadSN");
                data.getModels().add(model);
            }
            return data;
        } catch (JSONException e) {
            return null;
        }
    }
}
