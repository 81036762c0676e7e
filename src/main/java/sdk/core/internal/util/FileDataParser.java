/*
 * Builds a FileData from first-data JSON. appId is required, the other top-level fields fall back
 * to defaults, and each entry of "models" goes through parseModel. Any JSONException abandons the
 * whole file and yields null rather than a partial result. That includes bad text, a missing
 * appId, a model without modelId, a non-object model entry or a non-numeric show item.
 */
package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the JSON of an unpacked first-data file. Unknown keys are ignored; an absent model flag is
 * false.
 */
public class FileDataParser {
    /**
     * @return null when the text is null or not a JSON object with an appId
     */
    public static FileData parse(String json) {
        if (json == null) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(json);
            FileData fileData = new FileData();
            fileData.setAppId(object.getString("appId"));
            fileData.setPackageNameArray(object.optString("packageNameArray", ""));
            // Absent keys give a serverType of 1 and 0 for both the time stamp and fmf.
            fileData.setServerType(object.optInt("serverType", 1));
            fileData.setUpdateTimeStamp(object.optLong("updateTimeStamp"));
            fileData.setFmf(object.optInt("fmf"));
            fileData.setPhysique(object.optBoolean("physique"));
            JSONArray models = object.optJSONArray("models");
            // A missing or non-array "models" leaves the list as FileData created it.
            for (int i = 0; models != null && i < models.length(); i++) {
                fileData.getModels().add(parseModel(models.getJSONObject(i)));
            }
            return fileData;
        } catch (JSONException e) {
            return null;
        }
    }

    private static FileData.ModelsBean parseModel(JSONObject object) throws JSONException {
        FileData.ModelsBean bean = new FileData.ModelsBean();
        // Required: a single model lacking modelId makes parse return null for the whole file.
        bean.setModelId(object.getString("modelId"));
        // Passing the bean's own value as the fallback keeps the ModelsBean default when the key
        // is absent, instead of optInt's 0.
        bean.setDeviceType(object.optInt("deviceType", bean.getDeviceType()));
        bean.setScaleCategory(object.optInt("scaleCategory", bean.getScaleCategory()));
        bean.setDefaultAlgorithm(object.optInt("defaultAlgorithm", bean.getDefaultAlgorithm()));
        // Absent flags are false, so {"modelId":"m"} gives a model with every flag off and no show
        // items.
        bean.setOneToOne(object.optBoolean("oneToOne"));
        bean.setSupportWifi(object.optBoolean("supportWifi"));
        bean.setBroadcastOnly(object.optBoolean("broadcastOnly"));
        bean.setSupportReadDeviceInfo(object.optBoolean("supportReadDeviceInfo"));
        bean.setSupportEightElectrodes(object.optBoolean("supportEightElectrodes"));
        bean.setVaScale(object.optBoolean("vaScale"));
        bean.setSupportVisitorResistanceAdjust(object.optBoolean("supportVisitorResistanceAdjust"));
        bean.setDisabledScale(object.optBoolean("disabledScale"));
        bean.setSupportBow(object.optBoolean("supportBow"));
        bean.setSupportReadSN(object.optBoolean("supportReadSN"));
        bean.setAddedShow(object.optBoolean("addedShow"));
        JSONArray items = object.optJSONArray("showItems");
        for (int i = 0; items != null && i < items.length(); i++) {
            // getInt also accepts numeric strings; any other entry throws.
            bean.getShowItems().add(items.getInt(i));
        }
        return bean;
    }
}
