/*
 * Holds a first-data file's licence fields and one ModelsBean per scale model. ModelsBean starts
 * with type and category 100, algorithm 1, every flag false and no show items, and these stay in
 * force until a setter changes them. QNBleDevice.buildFromModel later copies a bean's type,
 * category, algorithm and feature flags into a device. Both lists start empty rather than null, so
 * callers can iterate over them or add to them without a null check.
 */
package com.qn.device.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The content of a first-data file: whom it licenses and the settings of each scale model.
 */
public class FileData {
    private String appId;
    /**
     * A single string as stored; this class never splits it into separate package names.
     */
    private String packageNameArray;
    private int serverType;
    private long updateTimeStamp;
    private int fmf;
    private boolean physique;
    /**
     * Has no setter. getModels returns this live list, so models are added through the returned
     * reference.
     */
    private List<ModelsBean> models = new ArrayList<>();

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageNameArray() {
        return packageNameArray;
    }

    public void setPackageNameArray(String packageNameArray) {
        this.packageNameArray = packageNameArray;
    }

    /**
     * @return 0 for online mode, where initSdk also asks the config server
     */
    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public long getUpdateTimeStamp() {
        return updateTimeStamp;
    }

    public void setUpdateTimeStamp(long updateTimeStamp) {
        this.updateTimeStamp = updateTimeStamp;
    }

    public int getFmf() {
        return fmf;
    }

    public void setFmf(int fmf) {
        this.fmf = fmf;
    }

    public boolean isPhysique() {
        return physique;
    }

    public void setPhysique(boolean physique) {
        this.physique = physique;
    }

    public List<ModelsBean> getModels() {
        return models;
    }

    @Override
    public String toString() {
        // Prints only the number of models, not their contents.
        return "FileData{appId='" + appId + "', packageNameArray='" + packageNameArray + "', serverType=" + serverType
                + ", updateTimeStamp=" + updateTimeStamp + ", models=" + models.size() + "}";
    }

    /**
     * One scale model: its type, category, default algorithm, feature flags and the item types
     * a measurement of it shows.
     */
    public static class ModelsBean {
        private String modelId;
        /**
         * Type, category and algorithm keep these starting values until their setters run.
         */
        private int deviceType = 100;
        private int scaleCategory = 100;
        private int defaultAlgorithm = 1;
        /**
         * Every feature flag starts false. QNBleDevice.buildFromModel copies each one, under the
         * same name, into the device it builds.
         */
        private boolean oneToOne;
        private boolean supportWifi;
        private boolean broadcastOnly;
        private boolean supportReadDeviceInfo;
        private boolean supportEightElectrodes;
        private boolean vaScale;
        private boolean supportVisitorResistanceAdjust;
        private boolean disabledScale;
        private boolean supportBow;
        private boolean supportReadSN;
        private boolean addedShow;
        /**
         * Item types a measurement of this model shows. It starts empty, so isNeedShow answers
         * false for every type until items are added.
         */
        private List<Integer> showItems = new ArrayList<>();

        /**
         * The int is boxed and compared with equals, so 5 matches a stored 5. Duplicates in the
         * list do not change the answer, and the search is linear in the list's length.
         */
        public boolean isNeedShow(int type) {
            return showItems.contains(type);
        }

        public boolean isAddedShow() {
            return addedShow;
        }

        public void setAddedShow(boolean addedShow) {
            this.addedShow = addedShow;
        }

        /**
         * Returns the live list, so adding to it changes what isNeedShow answers.
         */
        public List<Integer> getShowItems() {
            return showItems;
        }

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public int getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        public int getScaleCategory() {
            return scaleCategory;
        }

        public void setScaleCategory(int scaleCategory) {
            this.scaleCategory = scaleCategory;
        }

        public int getDefaultAlgorithm() {
            return defaultAlgorithm;
        }

        public void setDefaultAlgorithm(int defaultAlgorithm) {
            this.defaultAlgorithm = defaultAlgorithm;
        }

        public boolean isOneToOne() {
            return oneToOne;
        }

        public void setOneToOne(boolean oneToOne) {
            this.oneToOne = oneToOne;
        }

        public boolean isSupportWifi() {
            return supportWifi;
        }

        public void setSupportWifi(boolean supportWifi) {
            this.supportWifi = supportWifi;
        }

        public boolean isBroadcastOnly() {
            return broadcastOnly;
        }

        public void setBroadcastOnly(boolean broadcastOnly) {
            this.broadcastOnly = broadcastOnly;
        }

        public boolean isSupportReadDeviceInfo() {
            return supportReadDeviceInfo;
        }

        public void setSupportReadDeviceInfo(boolean supportReadDeviceInfo) {
            this.supportReadDeviceInfo = supportReadDeviceInfo;
        }

        public boolean isSupportEightElectrodes() {
            return supportEightElectrodes;
        }

        public void setSupportEightElectrodes(boolean supportEightElectrodes) {
            this.supportEightElectrodes = supportEightElectrodes;
        }

        public boolean isVaScale() {
            return vaScale;
        }

        public void setVaScale(boolean vaScale) {
            this.vaScale = vaScale;
        }

        public boolean isSupportVisitorResistanceAdjust() {
            return supportVisitorResistanceAdjust;
        }

        public void setSupportVisitorResistanceAdjust(boolean supportVisitorResistanceAdjust) {
            this.supportVisitorResistanceAdjust = supportVisitorResistanceAdjust;
        }

        public boolean isDisabledScale() {
            return disabledScale;
        }

        public void setDisabledScale(boolean disabledScale) {
            this.disabledScale = disabledScale;
        }

        public boolean isSupportBow() {
            return supportBow;
        }

        public void setSupportBow(boolean supportBow) {
            this.supportBow = supportBow;
        }

        public boolean isSupportReadSN() {
            return supportReadSN;
        }

        public void setSupportReadSN(boolean supportReadSN) {
            this.supportReadSN = supportReadSN;
        }
    }
}
