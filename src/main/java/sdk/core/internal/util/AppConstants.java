/*
 * Holds, in static fields shared across the SDK, the settings of the first-data file most recently
 * applied; ModelConfigUtils reads its model list.
 */
package sdk.core.internal.util;

import com.qn.device.bean.FileData;

import java.util.ArrayList;
import java.util.List;

/**
 * What the last accepted first-data file said.
 */
public class AppConstants {
    public static String appId = "";
    public static long updateTimeStamp;
    public static int fmf;
    private static boolean physique;
    /**
     * Empty until applyFileData runs, so every model lookup made before then falls back to the
     * default settings.
     */
    private static List<FileData.ModelsBean> models = new ArrayList<>();

    public static void applyFileData(FileData fileData) {
        appId = fileData.getAppId();
        updateTimeStamp = fileData.getUpdateTimeStamp();
        fmf = fileData.getFmf();
        physique = fileData.isPhysique();
        // A copy is stored, so later changes to fileData's list do not reach here; getModels hands
        // out this stored list itself.
        models = new ArrayList<>(fileData.getModels());
    }

    public static boolean isPhysiqueSupported() {
        return physique;
    }

    public static List<FileData.ModelsBean> getModels() {
        return models;
    }
}
