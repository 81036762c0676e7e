/*
 * Finds a model's settings in AppConstants' model list by exact modelId, falling back to a freshly
 * built default bean.
 */
package sdk.internal.core.util;

import com.qn.device.bean.FileData;

import java.util.Arrays;

import sdk.core.internal.util.AppConstants;

/**
 * Looks up a model's settings in the applied first-data file.
 */
public class ModelConfigUtils {
    /**
     * @return the model's settings, or the default ones for a model the file does not list
     */
    public static FileData.ModelsBean getModelsBean(String modelId) {
        for (FileData.ModelsBean bean : AppConstants.getModels()) {
            // If the file lists an id twice, the first entry wins; a null modelId matches nothing
            // and gets the defaults.
            if (bean.getModelId().equals(modelId)) {
                return bean;
            }
        }
        return getDefaultModelsBean();
    }

    /**
     * A plain body scale that shows the standard items, types 3 to 15.
     */
    public static FileData.ModelsBean getDefaultModelsBean() {
        // A new bean is built on each call, so a caller that changes it affects no other lookup.
        FileData.ModelsBean bean = new FileData.ModelsBean();
        bean.getShowItems().addAll(Arrays.asList(3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15));
        return bean;
    }
}
