/*
 * Validates an app id and a packed first-data file, then lets an app scan for Bluetooth scales,
 * connect to them and send them user and device commands through one process-wide instance.
 * initSdk runs the file through loadFirstDataFile, decodeFileData, an optional server refresh and
 * finishPackageCheck, which sets the static sdkReady flag. Discovery, the connect and disconnect
 * calls and most build methods check that flag first. Listener setters register
 * LocalBroadcastManager receivers, and the connect methods store currentDevice and currentUser,
 * push them into those receivers and start the service matching the device. Outcomes reach a
 * QNResultCallback as a CheckStatus code and message, and the static lastStatus keeps the last
 * one. Calls run in this order: initSdk, then the listener setters, then discovery or connect.
 */
package com.qn.device.out;

import sdk.core.internal.config.ConfigHolder;
import sdk.core.internal.config.UnitConverter;
import sdk.core.internal.receiver.BleBroadcastReceiver;
import sdk.core.internal.receiver.BluetoothStateReceiver;
import sdk.core.internal.receiver.DeviceScanReceiver;
import sdk.core.internal.util.AlgorithmMatcher;
import sdk.core.internal.util.AppConstants;
import sdk.core.internal.util.BaseAsyncTask;
import sdk.core.internal.util.CacheStore;
import sdk.core.internal.util.CoordinateUtils;
import sdk.core.internal.util.DateUtils;
import sdk.core.internal.util.FileDataParser;
import sdk.core.internal.util.FileUtils;
import sdk.core.internal.util.HttpRequester;
import sdk.core.internal.util.ScanResultChecker;
import sdk.core.internal.util.WeightFormatter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dravanex.heightscale.ble.HeightScaleBleService;
import com.dravanex.qnble.scanner.BleScanService;
import com.dravanex.qnble.scanner.ScanConfig;
import com.dravanex.qnble.scanner.ScanConfigManager;
import com.dravanex.qnble.scanner.ScanRecord;
import com.dravanex.qnble.scanner.ScanResult;
import com.dravanex.qnble.utils.BleUtils;
import com.dravanex.qnble.utils.QNExternalLogListener;
import com.dravanex.qnble.utils.QNExternalLogManager;
import com.dravanex.qnble.utils.QNLogUtils;
import com.dravanex.scale.config.ScaleConfigManager;
import com.dravanex.scale.config.WspUserDeleteConfig;
import com.dravanex.scale.decoder.AdvertiseStatusCallback;
import com.dravanex.scale.decoder.utils.UnitTransform;
import com.dravanex.scale.measure.ble.ScaleBleService;
import com.dravanex.scale.measure.ble.ScaleFoodietManager;
import com.dravanex.scale.measure.ble.va.ScaleVAManagerService;
import com.dravanex.scale.measure.broadcast.QNAdvertiseManager;
import com.dravanex.scale.measure.broadcast.ScaleBroadcastService;
import com.dravanex.scale.model.BleScale;
import com.dravanex.scale.model.BleScaleConfig;
import com.dravanex.scale.model.BleScaleData;
import com.dravanex.scale.model.BleUser;
import com.dravanex.scale.model.VaCustomConfig;
import com.dravanex.scale.model.WSPWiFIInfo;
import com.dravanex.scale.model.WspOTAInfo;
import com.dravanex.scale.utils.ScaleBleUtils;
import com.dravanex.scale.wsp.ble.ScaleNewWspService;
import com.dravanex.scale.wsp.ble.ScaleWspBleService;
import com.dravanex.scale.wsp.model.send.VisitUser;
import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.QNAreaType;
import com.qn.device.constant.QNBLEState;
import com.qn.device.constant.QNUnit;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.qn.device.listener.QNBleConnectionChangeListener;
import com.qn.device.listener.QNBleDeviceDiscoveryListener;
import com.qn.device.listener.QNBleKitchenDataListener;
import com.qn.device.listener.QNBleOTAListener;
import com.qn.device.listener.QNBleProtocolDelegate;
import com.qn.device.listener.QNBleStateListener;
import com.qn.device.listener.QNLogListener;
import com.qn.device.listener.QNResultCallback;
import com.qn.device.listener.QNScaleDataListener;
import com.yl.pack.YLPacker;

import java.io.File;
import java.lang.ref.WeakReference;
import java.math.BigDecimal;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QNBleApi implements QNUnit {
    /**
     * Scan id passed to BleScanService.startScan in startBleDeviceDiscovery. It is public, so code
     * outside this class can read the same value.
     */
    public static final String SCAN_ID = "qn-sdk-scan";
    private static final String TAG = "QNBleApi-qnsdkX-2.7.15.1";
    //默认状态
    static CheckStatus lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
    /**
     * Always the application context, set once in the private constructor. Every receiver
     * registration, file read and service start in this class goes through it, so the singleton
     * holds no Activity.
     */
    private Context appContext;
    private CacheStore cacheStore;
    private String appId;
    /**
     * Callback of the file-based initSdk overloads. AsyncInitTask.runInBackground reads it and
     * applyResult clears it. The JSON-string overload also sets it, but it reports straight to its
     * own callback parameter.
     */
    private QNResultCallback initCallback;
    /**
     * Package names allowed for this app. They come from the comma-separated packageNameArray of
     * the decoded file, and the list is cleared before each fill. checkAppId treats an empty list
     * as no package binding.
     */
    private List<String> packageNames = new ArrayList<>();
    private QNBleDeviceDiscoveryListener discoveryListener;//扫描监听
    /**
     * Paired with discoveryListener. startBleDeviceDiscovery refuses to scan unless both are
     * non-null. Passing null to setBleDeviceDiscoveryListener clears only this field, and that
     * alone blocks scanning.
     */
    private DeviceScanReceiver discoveryReceiver;
    /**
     * Created once by registerBleReceivers during the first initSdk and never replaced. The
     * connect methods and connectDeviceSetWiFi hand it the device and the Wi-Fi settings, and
     * connectDevice reads those settings back on its type 140 path.
     */
    private BleBroadcastReceiver bleReceiver;
    private BluetoothStateReceiver stateReceiver;
    /**
     * dataReceiver and scaleReceiver are created and dropped together by setDataListener.
     * connectDevice, connectWspDevice, connectUserScaleDevice and buildProtocolHandler return
     * ERROR_MISS_DATA_LISTENER while either of them is null.
     */
    private ScaleDataReceiver dataReceiver;
    private KitchenDataReceiver kitchenReceiver;
    private OtaReceiver otaReceiver;
    private ScaleEventReceiver scaleReceiver;
    /**
     * Device stored by the connect methods and buildProtocolHandler. disconnectMac matches MACs
     * against it, and stopBleDeviceDiscovery and deleteScaleUsers branch on its type and category.
     * Only the delayed task in disconnectMac clears it.
     */
    private QNBleDevice currentDevice;
    /**
     * Set only by connectBleKitchenDevice and kept apart from currentDevice. disconnectMac checks
     * this field before it looks at currentDevice.
     */
    private QNBleKitchenDevice kitchenDevice;
    private QNUser currentUser;
    /**
     * Wi-Fi settings last built by connectWspDevice or connectUserScaleDevice. connectDevice
     * builds a local variable of the same name and leaves this field alone.
     */
    private WSPWiFIInfo wifiInfo;
    /**
     * MACs that registerWiFiBleDevice treats as already registered. This class only reads the list
     * and passes it to WifiRegisterTask.
     */
    private List<String> registeredMacs = new ArrayList<>();//已注册mac
    /**
     * Title and content stored by setNotificationInfo. Both stay empty until that method succeeds.
     */
    private String notifyTitle = "";
    private String notifyContent = "";


    /**
     * Created in the constructor with Handler's no-argument form, so it binds to the Looper of the
     * thread that first calls getInstance, and that thread must have one. The delayed step of
     * disconnectMac runs on that thread.
     */
    private SafeHandler handler;
    /**
     * Static readiness flag. finishPackageCheck sets it to true only when checkAppId reports OK,
     * and checkAppId clears it at the start of every check, so a failed re-init also blocks later
     * calls.
     */
    static boolean sdkReady;


    /**
     * 构造方法是私有的
     *
     * @param context
     */
    private QNBleApi(Context context) {
        // Every field that touches the system is built from the application context, so the
        // Activity a caller may pass is not retained.
        appContext = context.getApplicationContext();
        handler=new SafeHandler(context.getApplicationContext());
        cacheStore=CacheStore.getInstance(context.getApplicationContext());
        // A default QNConfig is installed when the instance is built. Because of this, getConfig
        // and the connect paths normally find a config, and they fall back to kg only when
        // ConfigHolder returns null.
        ConfigHolder.getInstance().setConfig(new QNConfig());
    }

    /**
     * 通过 context.getApplicationContext() 创建单例，避免直接持有 Activity 对象
     *
     * @param context
     * @return
     */
    public static QNBleApi getInstance(Context context) {
        // createInstance builds the object only on the first call, so the context passed on later
        // calls is ignored. Both this method and the constructor reduce the context to the
        // application context.
        InstanceHolder.createInstance(context.getApplicationContext());
        return InstanceHolder.instance;
    }


    /**
     * 注册蓝牙有关的广播
     */
    private void registerBleReceivers() {
        // A repeated initSdk keeps the receivers of the first one, so no event arrives twice.
        if (this.bleReceiver != null) {
            return;
        }
        //蓝牙连接广播
        this.bleReceiver = new BleBroadcastReceiver();
        // Actions for the in-process connection events. The receiver is registered with
        // LocalBroadcastManager, so it sees only broadcasts sent through that manager in this
        // process.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        filter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        filter.addAction("com.dravanex.ble.BROADCAST_SERVICES_DISCOVERED");
        filter.addAction("com.dravanex.ble.BROADCAST_ON_START_INTERACTING");
        filter.addAction("com.dravanex.ble.DEVICE_READY");
        filter.addAction("com.dravanex.ble.BROADCAST_CONNECT_OUTTIME");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.bleReceiver, filter);//广播
        //系统蓝牙状态广播
        this.stateReceiver = new BluetoothStateReceiver();
        IntentFilter filterReceiver = new IntentFilter();
        filterReceiver.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.appContext.registerReceiver(this.stateReceiver, filterReceiver);
    }

    /**
     * 注册体脂秤有关的广播
     */
    private void registerDataReceivers() {
        //获取解析数据广播
        IntentFilter dataFilter = new IntentFilter();
        // Registers this.dataReceiver, so setDataListener must assign that field before it calls
        // this method. The connection-state action is also in registerScaleReceivers, so both
        // receivers get every connection change.
        dataFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        dataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_WEIGHT");
        dataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_REAL_TIME_DATA");
        dataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_STORE_DATA");
        dataFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_BATTERY_DATA");//获取电量
        dataFilter.addAction("com.dravanex.heightscale.ACTION_MEASURE_HEIGHT_FAIL");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.dataReceiver, dataFilter);
    }

    /**
     * 注册体质秤扩展广播
     */
    private void registerScaleReceivers() {
        //蓝牙体质秤扩展广播
        IntentFilter scaleFilter = new IntentFilter();
        // Same ordering rule as registerDataReceivers: this.scaleReceiver must already be assigned
        // when this method runs, because the registration reads the field.
        scaleFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_SN");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_REGISTER_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_REGISTER_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DELETE_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_DELETE_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_DEFINED_DELETE_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_USER_VISIT_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_VA_USER_VISIT_DATA");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_ON_SYNC_USER_INFO_COMPLETE");//用户配置更新完成
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_LOCATION"); //bow秤经纬度
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_BOW_SN");//获取bow秤sn码
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_GET_WSP_RESET_RESULT");//恢复出厂设置
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_UPDATE_IDENTIFY_WEIGHT_RESULT");
        scaleFilter.addAction("com.dravanex.scale.constant.BROADCAST_SET_USER_SCALE_CONFIG_RESULT");


        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.scaleReceiver, scaleFilter);
    }

    ////////////////////////////////////////////////////init/////////////////////////////////////////////


    private void loadFirstDataFile(@NonNull String firstDataFilePath, boolean isLocal, QNResultCallback callback) {
        // Reads the first-data file and hands its text to decodeFileData. A bad path, a null read
        // and text that is empty after cleanup all end in ERROR_FIRST_DATA_FILE_URI through
        // callback, and no further step runs.
        if (!FileUtils.isValidPath(this.appContext, firstDataFilePath)) {
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            QNLogUtils.error(TAG, "initSdk--初始化文件地址错误,firstDataFilePath:" + firstDataFilePath);
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        String destData = FileUtils.readFile(this.appContext, firstDataFilePath);
        if (destData == null) {
            QNLogUtils.error(TAG, "initSdk--初始化文件地址错误");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Every newline character is removed and the ends are trimmed, so a file wrapped over
        // several lines becomes one string. For example, AB, a newline, CD and a newline become
        // ABCD.
        destData = destData.replaceAll("\\n", "").trim();
        QNLogUtils.log(TAG, "initSdk--初始化文件读取数据:" + destData + "；isLocal：" + isLocal);

        if (destData.isEmpty()) {
            QNLogUtils.error(TAG, "initSdk--初始化文件读取数据异常,数据为空");
            lastStatus = CheckStatus.ERROR_FIRST_DATA_FILE_URI;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Only non-empty cleaned text reaches decoding. The isLocal flag is passed on unchanged.
        decodeFileData(destData, isLocal, callback);
    }

    private void decodeFileData(String decodeData, boolean isLoacl, QNResultCallback callback) {
        // The text is unpacked with YLPacker and parsed by FileDataParser. A null parse result
        // ends in ERROR_INIT_FILE.
        String destDat = YLPacker.unpack(decodeData);
        QNLogUtils.companyLog(TAG, "decodeFileData：" + destDat);
        FileData fileData = FileDataParser.parse(destDat);
        if (null == fileData) {
            QNLogUtils.logAndWrite(TAG, "decodeFileData--解析出来的数据异常：" + destDat);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else {
            QNLogUtils.companyLog(TAG, "decodeFileData--fileData：" + fileData);
        }
        // For local data, a file older than AppConstants.updateTimeStamp, or one naming a
        // different AppConstants.appId, is not applied. finishPackageCheck then judges the values
        // already held. Example: held stamp 200 and file stamp 150 skip the file.
        if (isLoacl) {
            if (AppConstants.updateTimeStamp > fileData.getUpdateTimeStamp() || !AppConstants.appId.equals(fileData.getAppId())) {
                finishPackageCheck(callback);
                return;
            }
        }

        // The app id is compared ignoring case here. Later, checkAppId compares the caller's id
        // with AppConstants.appId using exact equality.
        if (!appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // This early gate tests whether the whole comma-joined string contains the package name as
        // a substring. The exact comparison of each name happens later in checkAppId, over
        // packageNames.
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(this.appContext.getPackageName())) {

            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());

            return;
        }

        // The file values go into AppConstants only after the id and package gates pass, so a
        // rejected file leaves the earlier values in place.
        AppConstants.applyFileData(fileData);

        // A server refresh happens only for server type 0, and only when the data did not come
        // from the local copy. Reloads from requestServerData pass isLocal as true, so they never
        // trigger another request.
        boolean needServer = (fileData.getServerType() == 0) && (!isLoacl);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }

        // In the server case, finishPackageCheck runs first and reports on the offline data.
        // requestServerData may then reload and report again, so the callback can be called twice
        // during one initSdk.
        if (needServer) {
            QNLogUtils.log("decodeFileData--联网检查配置文件合法性");
            finishPackageCheck(callback);
            requestServerData(appId,callback);
        } else {
            finishPackageCheck(callback);
            QNLogUtils.log("decodeFileData--离线检查配置文件合法性");
        }
    }

    /**
     * Turns the status that checkAppId sets into the sdkReady flag and one callback call. A null
     * callback only skips the report.
     */
    private void finishPackageCheck(QNResultCallback callback) {
        checkAppId(appId);

        if (lastStatus.equals(CheckStatus.OK)) {
            // The default ScanConfig is installed before sdkReady becomes true, so a scan started
            // from inside the callback already has it.
            ScanConfigManager.getInstance().setConfig(ScanConfig.builder().build());
            sdkReady = true;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log(TAG, "包名校验成功");
        } else {
            sdkReady = false;
            if (callback != null) {
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
            QNLogUtils.log(TAG, "包名校验失败：" + lastStatus.getMsg());
        }

    }

    private void requestServerData(String appId,QNResultCallback callback) {
        // The time of the last accepted server answer is stored in cacheStore, keyed by the app id
        // itself, with 0 when there is none. Within 30 minutes (1,800,000 ms) of that time, the
        // local copy is reloaded instead. Example: 1,200,000 ms since the last answer gives the
        // local copy.
        long preTime = cacheStore.getLong(appId, 0L);
        long currentTime = System.currentTimeMillis();
        if ((currentTime - preTime) < 1000 * 60 * 30) { // 30分钟只能请求一次
            loadFirstDataFile(FileUtils.getLocalFilePath(appContext), true, callback);
        } else {
            try {
                // The network answer is unpacked and must contain a code field. A missing field
                // makes JSONObject throw, and that lands in the catch block below like any other
                // failure.
                String destData = HttpRequester.requestConfig(appId);
                String decodeData = YLPacker.unpack(destData);
                QNLogUtils.logAndWrite(TAG, "请求结果:", decodeData);
                JSONObject json = new JSONObject(decodeData);
                String code = json.getString("code");
                // Code 50000 maps to ERROR_INVALIDATE_APP_ID and ends the attempt without the
                // local fallback. Code 20001 is thrown instead, so it takes the fallback path.
                if (code.equalsIgnoreCase("50000")) {
                    lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
                    callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                    return;
                } else if (code.equalsIgnoreCase("20001")) {

                    QNLogUtils.logAndWrite(TAG, "请求服务器数据时，服务器提示频繁");
                    throw new Exception("请求服务器数据时，服务器提示频繁");
                }
                // The timestamp is stored once the code checks pass and before the answer is
                // written, so a failed write still starts a new 30-minute window.
                currentTime = System.currentTimeMillis();
                cacheStore.putLong(appId, currentTime);
                // The raw, still-packed answer is written, then read back through
                // loadFirstDataFile with isLocal true. The stored copy therefore goes through the
                // same decoding and gates as any local file.
                if (FileUtils.writeLocalFile(appContext, destData)) {
                    loadFirstDataFile(FileUtils.getLocalFilePath(appContext), true, callback);
                } else {

                    QNLogUtils.logAndWrite(TAG, "写文件到本地时出错");
                    throw new Exception("写文件到本地时出错");
                }
            } catch (Exception e) {
                e.printStackTrace();
                QNLogUtils.logAndWrite(TAG, "请求异常"+e.getLocalizedMessage());
                //请求失败时，有本地文件则使用本地文件
                if (!FileUtils.hasLocalFile(appContext)) {
                    QNLogUtils.log(TAG, "在线模式，请求设备信息没有成功过；" + "initSdk--" + e.toString());

                    // With no local copy, the result depends on what AppConstants and packageNames
                    // already hold from the caller's file.
                    finishPackageCheck(callback);

                } else {
                    // Any failure while a local copy exists reloads that copy as local data. This
                    // includes code 20001 and a failed write.
                    loadFirstDataFile(FileUtils.getLocalFilePath(appContext), true, callback);
                }
            }
        }
    }


    private void checkAppId(String appId) {
        // Sets lastStatus instead of returning a value, and clears sdkReady first. The id must
        // equal AppConstants.appId exactly. After that, an empty packageNames gives OK; otherwise
        // one entry must equal this app's package name. Example: list a.b,a.c with package a.c
        // gives OK, and with package a.d gives ERROR_PACKAGE_NAME.
        sdkReady = false;
        String sdkAppId = AppConstants.appId;
        if (appId == null || !appId.equals(sdkAppId)) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            return;
        }

        // 没有绑定包名
        if (packageNames.isEmpty()) {
            lastStatus = CheckStatus.OK;
            return;
        }
        // 包名校验
        boolean isPackageOK = false;
        String packName = this.appContext.getPackageName();
        for (String name : packageNames) {
            if (name.equals(packName)) {
                isPackageOK = true;
            }
        }
        if (!isPackageOK) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            return;
        }
        lastStatus = CheckStatus.OK;
    }

    /**
     * 增强广播
     *
     * @param qnConfig
     */
    private void startAdvertise(QNConfig qnConfig) {
        // Advertising is attempted only from Android 5.0 (API 21) on; below that the method does
        // nothing. The payload carries fixed address and id strings plus the configured unit
        // converted by UnitTransform.bleToBroadcast. Both status callbacks are empty.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            QNLogUtils.logAndWrite(TAG, "发送增强广播");
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }

            }).advertise(this.appContext, "00:00:00:00:00:00", "0000", UnitTransform.bleToBroadcast(qnConfig.getUnit()));
        }

    }

    private void stopAdvertise() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Mirrors startAdvertise: the same version guard applies, and a new empty callback is
            // passed to getInstance before stop is called.
            QNAdvertiseManager.getInstance(new AdvertiseStatusCallback() {
                @Override
                public void onStartSuccess() {
                }

                @Override
                public void onStartFailure() {
                }
            }).stop(this.appContext);
        }
    }

    /**
     * Returns false after reporting one error through callback, so callers only need to return.
     * The checks run in this order: BLE support, adapter enabled, then location permission unless
     * the GPS check is switched off.
     */
    private boolean checkBle(@NonNull QNResultCallback callback) {
        // 校验是否支持蓝牙以及蓝牙是否开启
        if (!BleUtils.isSupportBLE(this.appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "checkBle--不支持蓝牙BLE");
            return false;
        }

        if (!BleUtils.isEnable(this.appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_CLOSED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "checkBle--没有开启蓝牙");
            return false;
        }

        //未关闭GPS校验时，需要拥有定位权限
        QNConfig config = ConfigHolder.getInstance().getConfig();
        boolean isNotCheckGPS = config != null && config.isNotCheckGPS();
        // In Android 12 mode the location permission check is skipped whatever the config says.
        // startBleDeviceDiscovery and the broadcast path of connectDevice apply the same override
        // to their scan flag.
        if (BleUtils.isRunOnAndroid12Mode(this.appContext)) {
            isNotCheckGPS = true;
        }
        if (!isNotCheckGPS) {
            if (!BleUtils.hasLocationPermission(this.appContext)) {
                lastStatus = CheckStatus.ERROR_LOCATION_PERMISSION;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite(TAG, "checkBle--没有定位权限");
                return false;
            } else {
                // A closed location service is only logged, and the method still returns true.
                if (!BleUtils.isLocationOpen(this.appContext)) {
                    QNLogUtils.logAndWrite(TAG, "checkBle--没有开启定位功能，可能导致扫描不到设备");
                }
            }
        }
        return true;
    }

    /**
     * Stops the service family that the matching connect path started, then reports OK after a
     * delay. MACs are compared with equals, so case matters: a stored AA:BB does not match aa:bb,
     * and that gives ERROR_ILLEGAL_ARGUMENT.
     */
    private void disconnectMac(String mac, QNResultCallback callback) {
        // A kitchen scale is stopped only when the MAC is its own.
        if (kitchenDevice != null && mac.equals(kitchenDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--断开蓝牙厨房秤的连接");
            ScaleFoodietManager.getInstance(appContext).stopConnect();

        } else if (currentDevice == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--还没有设置连接设备就调用断开连接");
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        } else {
            //有连接的设备，按设备类型停止对应服务
            if (!mac.equals(currentDevice.getMac())) {
                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                QNLogUtils.logAndWrite(TAG, "disconnectDevice--设置断开的设备不是当前连接的设备");
                return;
            }
            // The dispatch mirrors connectDevice. Type 120 without one-to-one stops
            // ScaleBroadcastService, type 140 stops the VA or WSP service, and type 160 stops
            // HeightScaleBleService. Any other type stops the plain, broadcast and kitchen
            // services together.
            if (currentDevice.getDeviceType() == 120 && !currentDevice.getOneToOne()) {
                ScaleBroadcastService.stop(this.appContext);
            } else if (currentDevice.getDeviceType() == 140) {
                if (currentDevice.isVaScale()) {//va体脂秤
                    ScaleVAManagerService.getInstance(appContext).stopConnect();
                } else {//普通wsp体脂秤
                    ScaleWspBleService.stop(this.appContext);
                }
            } else if (currentDevice.getDeviceType() == 160) {//身高秤
                HeightScaleBleService.stop(this.appContext);
            } else { //其他设备
                ScaleBleService.stop(this.appContext);
                ScaleBroadcastService.stop(this.appContext);
                ScaleFoodietManager.getInstance(appContext).stopConnect();
            }

        }
        QNLogUtils.logAndWrite(TAG, "disconnectDevice方法调用");
        // currentDevice is cleared and OK reported only after 200 ms, once the stop requests have
        // been issued. Calls that arrive in the meantime still see the old device; a device
        // connected in the meantime stays.
        final QNBleDevice stoppedDevice = currentDevice;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentDevice == stoppedDevice) {
                    currentDevice = null;
                }
                lastStatus = CheckStatus.OK;
                callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        }, 200);
    }

    /**
     * 初始化SDK，包含appId校验、包名校验以及首次数据文件校验
     *
     * @param appId            appId
     * @param firstDataFile    首次数据文件地址
     * @param qnResultCallback sdk初始化时回调
     */
    public void initSdk(@NonNull String appId, @NonNull String firstDataFile, @NonNull QNResultCallback qnResultCallback) {

        // Checks run in a fixed order: callback, app id, path, BLE support. Each failure reports
        // once and returns. A null callback returns silently because there is nowhere to report.
        // The file itself goes to AsyncInitTask, which reports through initCallback.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFile == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--firstDataFile为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // BLE support is checked here as well as in checkBle. Bluetooth being switched off does
        // not block initialisation; it only blocks scanning and connecting.
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }

        // appId must be stored before the task starts, because decodeFileData and
        // finishPackageCheck read the field, not a parameter.
        this.appId = appId;
        BleScaleData.NOW_APP_ID = appId;
        try {
            this.initCallback = qnResultCallback;
            // If starting the task throws, ERROR_ILLEGAL_ARGUMENT is reported. The receiver
            // registration below runs in either case.
            new AsyncInitTask(this).execute(firstDataFile);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "读取文件数据异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }

        //注册蓝牙相关的广播接收
        registerBleReceivers();

    }

    /**
     * Same flow as the path overload, except that the URI is first turned into an absolute file
     * path.
     */
    public void initSdk(@NonNull String appId, @NonNull URI firstDataFile, @NonNull QNResultCallback qnResultCallback) {

        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (firstDataFile == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--uri为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        //判断是否支持蓝牙
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.error(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        //给需要校验包名的appId赋值
        this.appId = appId;
        try {
            // new File(URI) throws IllegalArgumentException for a URI that is not an absolute,
            // hierarchical file URI, for example one with another scheme. That lands in the catch
            // block and reports ERROR_ILLEGAL_ARGUMENT.
            File file = new File(firstDataFile);
            String filePath = file.getAbsolutePath();
            this.initCallback = qnResultCallback;
            new AsyncInitTask(this).execute(filePath);
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "uri异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }
        //注册蓝牙相关的广播接收
        registerBleReceivers();

    }


    /**
     * Takes the packed file content itself and runs synchronously. It unpacks the content, applies
     * the same id and package gates as decodeFileData and ends in finishPackageCheck. There is no
     * local-timestamp check and no server request.
     */
    public void initSdk(String appId, String firstDataFileJsonStr, boolean isOnline, QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--callback为null");
            return;
        }
        if (appId == null) {
            QNLogUtils.logAndWrite(TAG, "initSdk--appId为null");
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (TextUtils.isEmpty(firstDataFileJsonStr)) {
            QNLogUtils.error(TAG, "initSdk--fileContent为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!BleUtils.isSupportBLE(appContext)) {
            lastStatus = CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "initSdk--手机设备不支持蓝牙BLE");
            return;
        }
        this.appId = appId;
        this.initCallback = callback;
        // Same newline removal as in loadFirstDataFile, so content copied with line breaks decodes
        // the same way as the file would.
        firstDataFileJsonStr = firstDataFileJsonStr.replaceAll("\\n", "").trim();
        String destData = YLPacker.unpack(firstDataFileJsonStr);
        QNLogUtils.log(TAG, "decodeFileData：" + destData);
        FileData fileData = FileDataParser.parse(destData);
        if (null == fileData) {
            QNLogUtils.logAndWrite(TAG, "decodeFileData--解析出来的数据异常：" + destData);
            lastStatus = CheckStatus.ERROR_INIT_FILE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // Unlike the file path, this variant logs a rejected app id or package name as well as
        // reporting it.
        if (!this.appId.equalsIgnoreCase(fileData.getAppId())) {
            lastStatus = CheckStatus.ERROR_INVALIDATE_APP_ID;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--APPID异常：" + fileData.getAppId());
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (!TextUtils.isEmpty(fileData.getPackageNameArray()) && !fileData.getPackageNameArray().contains(this.appContext.getPackageName())) {
            lastStatus = CheckStatus.ERROR_PACKAGE_NAME;
            QNLogUtils.logAndWrite(TAG, "decodeFileData--包名异常：");
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        // From here the steps match the offline branch of decodeFileData: apply the values,
        // rebuild packageNames, then let finishPackageCheck report through callback.
        AppConstants.applyFileData(fileData);
        packageNames.clear();
        if (!TextUtils.isEmpty(fileData.getPackageNameArray())) {
            packageNames.addAll(Arrays.asList(fileData.getPackageNameArray().split(",")));
        }
        finishPackageCheck(callback);
        //注册蓝牙相关的广播接收
        registerBleReceivers();
    }

    ////////////////////////////////////////////////////////////////////////扫描相关////////////////////////////////////////////////////////////////////////

    /**
     * 开始扫描蓝牙设备，需要已初始化、已设置扫描监听且蓝牙检测通过
     *
     * @param qnResultCallback 扫描是否开启成功的回调
     */
    public void startBleDeviceDiscovery(@NonNull QNResultCallback qnResultCallback) {
        // The checks run in this order: callback, sdkReady, discovery listener, checkBle, and each
        // failure reports once. OK means the scan was requested, not that a device was found.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--callback为null");
            return;
        }

        // sdkReady stays false until an initSdk call has reached OK in finishPackageCheck.
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery还未初始化就调用了此方法");
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //判断是否设置了扫描监听
        if (discoveryListener == null || discoveryReceiver == null) {
            lastStatus = CheckStatus.ERROR_MISS_DISCOVERY_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--但是没有设置扫描监听");
            return;
        }

        //支持蓝牙，但是没有开启
        if (!checkBle(qnResultCallback)) {
            QNLogUtils.logAndWrite(TAG, "startBleDeviceDiscovery--蓝牙检测未通过，未开启扫描");
            return;
        }
        //开始扫描
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        // Two independent conditions drop the location requirement for the scan: the config flag
        // and Android 12 mode. checkBle uses the same pair.
        boolean isNotCheckGPS = qnConfig != null && qnConfig.isNotCheckGPS();
        // The enhanced advertise depends only on this config flag. It starts before the scan call,
        // and stopBleDeviceDiscovery stops it under the same flag.
        if (qnConfig != null && qnConfig.isEnhanceBleBroadcast()) {
            startAdvertise(qnConfig);
        }

        if (BleUtils.isRunOnAndroid12Mode(this.appContext)) {
            isNotCheckGPS = true;
        }
        BleScanService.startScan(this.appContext, SCAN_ID, isNotCheckGPS);

        QNLogUtils.log(TAG, "startBleDeviceDiscovery--开始蓝牙扫描");
        //开启扫描后
        lastStatus = CheckStatus.OK;
        qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());


    }

    /**
     * 设置扫描设备监听，传入null时停止扫描并注销监听
     *
     * @param deviceDiscoveryListener 扫描设备监听
     */
    public void setBleDeviceDiscoveryListener(QNBleDeviceDiscoveryListener deviceDiscoveryListener) {
        // Null stops scanning and unregisters the receiver, but discoveryListener keeps the old
        // object. The cleared receiver alone makes startBleDeviceDiscovery refuse until a listener
        // is set again.
        if (deviceDiscoveryListener == null) {
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                try {
                    LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(discoveryReceiver);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                discoveryReceiver = null;
            }
            QNLogUtils.logAndWrite(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener为null");
            return;
        }
        // When a listener is replaced, the old receiver is unregistered first, so the old and the
        // new receiver never deliver at the same time. Exceptions from unregistering are
        // swallowed.
        if (discoveryReceiver != null) {
            try {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(discoveryReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.discoveryListener = deviceDiscoveryListener;
        // The receiver gets the singleton's handler and application context. It listens only to
        // the four scan actions below.
        this.discoveryReceiver = new DeviceScanReceiver(deviceDiscoveryListener, this.handler, this.appContext);

        IntentFilter deviceFilter = new IntentFilter();
        //开启扫描
        deviceFilter.addAction("action_device_appear");
        deviceFilter.addAction("action_start_scan");
        deviceFilter.addAction("action_stop_scan");
        deviceFilter.addAction("action_scan_fail");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.discoveryReceiver, deviceFilter);

        QNLogUtils.logAndWrite(TAG, "setBleDeviceDiscoveryListener--设置扫描监听QNBleDeviceDiscoveryListener成功");
    }

    /**
     * 停止蓝牙扫描
     *
     * @param qnResultCallback 停止扫描回调
     */
    public void stopBleDeviceDiscovery(QNResultCallback qnResultCallback) {

        // The enhanced advertise is stopped whenever the flag is set, whatever device is stored.
        // The callback receives lastStatus as the previous operation left it, because this method
        // sets no status.
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        if (qnConfig != null && qnConfig.isEnhanceBleBroadcast()) {
            stopAdvertise();
        }
        //已有连接设备时，只对广播类设备通知停止扫描
        if (currentDevice != null && (currentDevice.getDeviceType() == 124 || currentDevice.getDeviceType() == 121 || currentDevice.getDeviceType() == 120 || currentDevice.getDeviceType() == 123)) {
            // With a broadcast device set (types 124, 121, 120 and 123), the scan is not stopped;
            // the listener is only told. Any other device stops the scan below.
            if (discoveryListener != null) {
                discoveryListener.onStopScan();
                qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            }
        } else {
            if (discoveryReceiver != null) {
                discoveryReceiver.stopScan();
                QNLogUtils.logAndWrite(TAG, "stopBleDeviceDiscovery--停止蓝牙扫描");
            }
            if (qnResultCallback != null) {
                qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            } else {
                QNLogUtils.logAndWrite(TAG, "stopBleDeviceDiscovery--callback==null");
            }
        }


    }

    //////////////////////////////////////////////////////////////////////连接设备时操作///////////////////////////////////////////////////////////////


    /**
     * 连接设备
     *
     * @param device           扫描返回的ble设备
     * @param user             配置的用户信息，为null时使用默认用户
     * @param qnResultCallback 服务连接回调
     */
    public void connectDevice(@NonNull final QNBleDevice device, QNUser user, @NonNull final QNResultCallback qnResultCallback) {
        // The checks run in this order: callback, sdkReady, device and MAC, user (a default
        // replaces null), receivers, checkBle, gender. After that the device and user are stored,
        // and the service chosen by device type is started.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--callback==null");
            return;
        }
        //配置sdk状态
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "connectDevice还未初始化就调用了此方法");
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDevice--" + lastStatus.getMsg());
            return;

        }
        //验证蓝牙设备对象
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        //验证user用户对象
        if (user == null) {
            // The default user has a fixed id, height 170, male gender, a birthday exactly 30
            // years before now, no shape, no goal and zero for the remaining numbers.
            QNLogUtils.logAndWrite(TAG, "connectDevice--qnUser==null,构建默认user");
            user = new QNUser();
            Calendar calendar = Calendar.getInstance(); //得到日历
            calendar.add(Calendar.YEAR, -30);//使用默认值，30岁
            user = user.build("123456789",
                    170,
                    "male",
                    calendar.getTime(),
                    0,
                    UserShape.SHAPE_NONE,
                    UserGoal.GOAL_NONE,
                    0,
                    0,
                    0,
                    null);

            QNLogUtils.logAndWrite(TAG, "构建用户:" + user);
        }

        //判断监听对象是否配置
        if (dataReceiver == null) {
            // Both receivers come from one setDataListener call, so a missing receiver means no
            // data listener was set.
            QNLogUtils.logAndWrite(TAG, "connectDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(TAG, "connectDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //判断是否支持蓝牙，是否开启蓝牙，是否有定位权限，是否开启定位
        if (!checkBle(qnResultCallback)) {
            return;
        }

        //包装用户mBleUser连接类
        BleUser bleUser = user.toBleUser(user);

        // toBleUser returns null when the gender cannot be mapped. That is reported as
        // ERROR_USER_GENDER before any state changes.
        if (bleUser == null) {
            QNLogUtils.logAndWrite("QNUser", "connectDevice--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //全局变量设备, 用户
        this.currentDevice = device;
        this.currentUser = user;
        //设置广播中的设备, 用户
        if (this.bleReceiver != null) {
            this.bleReceiver.setDevice(device);
        }

        if (this.dataReceiver != null) {
            this.dataReceiver.setDevice(device);
            this.dataReceiver.setUser(user);
        }

        if (this.scaleReceiver != null) {
            this.scaleReceiver.addDevice(device);
            this.scaleReceiver.setUser(user);
        }

        // kg is used when there is no config. It is converted to the scale's unit scheme before
        // being stored in the shared scale config.
        int unit = WEIGHT_UNIT_KG;
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        if (qnConfig != null) {
            unit = qnConfig.getUnit();
        }
        unit = UnitConverter.toScaleUnit(unit);
        // The unit is written into the shared ScaleConfigManager config before any service starts.
        // A failed algorithm match below still leaves the new unit in place.
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale bleDevice = new BleScale();
        // matchAlgorithm returns -1 for an error. A result of 0 or 10 falls back to the device
        // default, and a valid selfhood on the user overrides every other choice. Example: match
        // 10, device default 3 and no selfhood give 3; with selfhood 5 the result is 5.
        int algId = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        //算法为0或10时使用设备默认算法
        if (algId == 0 || algId == 10) {
            algId = device.getDefaultAlgorithm();
        }
        //如果外部传入兼容值，则走传入算法Id
        if (user.isSelfhoodValid()) {
            algId = user.getSelfhood();
        }

        QNLogUtils.logAndWrite(TAG, "传入的用户信息 " + user);
        QNLogUtils.logAndWrite(TAG, "fmf: " + AppConstants.fmf);
        QNLogUtils.logAndWrite(TAG, "connectDevice--使用算法:" + algId);

        bleDevice.setAlgorithm(algId);
        bleDevice.setMac(device.getMac());
        bleDevice.setModelId(device.getModeId());

        QNLogUtils.logAndWrite(TAG, "connectDevice--秤类型:" + device.getDeviceType());

        //////////////////////////////////关于秤的类型///////////////////////////////////////
        if (device.getDeviceType() != 120 || device.getOneToOne())
        {
            // Outside type 120 without one-to-one, the category is 124 for a one-to-one device,
            // 130 with Wi-Fi support and 100 otherwise. For type 120 without one-to-one,
            // broadcast-only gives 121 and anything else gives 120. Example: type 140 without
            // one-to-one or Wi-Fi gets 100, which the 140 branch later replaces with the device's
            // own category.
            if (device.getOneToOne()) {
                bleDevice.setScaleCategory(124);
            } else if (device.isSupportWifi()) { //双模秤
                bleDevice.setScaleCategory(130);
            } else {
                bleDevice.setScaleCategory(100);
            }
        } else {
            if (device.isBroadcastOnly()) {
                bleDevice.setScaleCategory(121);
            } else {
                bleDevice.setScaleCategory(120);
            }

        }

        // Type 120 and every one-to-one device use the broadcast service, whatever category was
        // set above.
        if (device.getDeviceType() == 120 || device.getOneToOne())
        {
            boolean isNotCheckGPS = qnConfig != null && qnConfig.isNotCheckGPS();
            if (qnConfig != null) {
                if (qnConfig.isEnhanceBleBroadcast()) {
                    startAdvertise(qnConfig);
                }
                // setDuration(0) changes the shared QNConfig held by ConfigHolder, so every later
                // reader of that config also sees duration 0.
                qnConfig.setDuration(0);
            }

            if (BleUtils.isRunOnAndroid12Mode(this.appContext)) {
                isNotCheckGPS = true;
            }
            ScaleBroadcastService.start(this.appContext, bleDevice, bleUser, isNotCheckGPS);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙广播秤连接服务");

        } else if (device.getDeviceType() == 140) {

            // Wi-Fi settings for type 140 come from bleReceiver, where connectDeviceSetWiFi stores
            // them. SSID, password and server URL come from those settings. The OTA URL and
            // encryption come from a newly created QNUserScaleConfig, so they are that class's
            // initial values.
            if (this.bleReceiver != null) {
                QNWiFiConfig config = this.bleReceiver.getWiFiConfig();
                if (config != null) {
                    QNUserScaleConfig qnUserScaleConfig = new QNUserScaleConfig();
                    WSPWiFIInfo wifiInfo = new WSPWiFIInfo();
                    wifiInfo.setWifiName(config.getSsid());
                    wifiInfo.setWifiPassword(config.getPwd());
                    wifiInfo.setServerUrl(config.getServeUrl());
                    wifiInfo.setFotaUrl(qnUserScaleConfig.getOtaUrl());
                    wifiInfo.setEncryptionKey(qnUserScaleConfig.getEncryption());
                    bleDevice.setWspWiFIInfo(wifiInfo);
                }
            }
            bleDevice.setScaleCategory(device.getScaleCategory());
            bleDevice.setResistanceDisrupt(true);
            bleDevice.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());
            // The user's algorithm is converted with the athlete type, then replaced by 7 when the
            // device supports eight electrodes. The device's algorithm stays algId.
            bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algId));
            bleUser.setNeedSyncUserInfo(true);
            bleUser.setVisitorMode(true);
            //是否支持8电极
            if (device.isSupportEightElectrodes()) {
                bleDevice.setSupportWSPEight(true);
                bleUser.setAlgorithm(7);
            }

            // VA scales go through the ScaleVAManagerService singleton, and other type 140 scales
            // through ScaleWspBleService. disconnectMac chooses between the same two services by
            // isVaScale.
            if (device.isVaScale()) {//va体脂秤
                ScaleVAManagerService.getInstance(appContext).startConnect(appContext, bleDevice, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启va蓝牙体脂秤连接服务");
            } else {
                bleDevice.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
                ScaleWspBleService.start(this.appContext, bleDevice, bleUser);
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启wsp蓝牙体脂秤连接服务");
            }

        } else if (device.isDisabledScale()) {
            //该版本已不再开启此类设备的连接服务
            try {
                // A disabled device starts no service, and control still reaches the OK report
                // below.
                QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙乐福秤连接服务,但是该版本已经屏蔽此功能");
            } catch (Exception e) {
                QNLogUtils.logAndWrite(TAG, "connectDevice--乐福秤连接服务不存在");
            }
        } else if (device.getDeviceType() == 160) {//身高秤
            HeightScaleBleService.start(this.appContext, bleDevice, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启身高一体机连接服务");
        } else {
            // Category 127 forces algorithm 7 on both the device and the user, and keeps the
            // device's own category instead of the one chosen above.
            if (device.getScaleCategory() == 127) {
                bleDevice.setAlgorithm(7);
                bleUser.setAlgorithm(7);
                bleDevice.setScaleCategory(device.getScaleCategory());

            }
            ScaleBleService.start(this.appContext, bleDevice, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectDevice--开启蓝牙体脂秤连接服务");
        }
        //回调连接方法, 修改启动服务的状态

        lastStatus = CheckStatus.OK;
        // OK means the service start was requested. Connection and measurement events come later
        // through the receivers registered earlier.
        qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite(TAG, "connectDevice--蓝牙连接服务开启成功,开始连接");
    }

    /**
     * wsp双模体脂秤连接
     *
     * @param device           设备
     * @param config           QNWspConfig设备配置信息
     * @param qnResultCallback 服务连接回调
     */

    public void connectWspDevice(QNBleDevice device, QNWspConfig config, QNResultCallback qnResultCallback) {


        // Variant for type 140 only. The checks run in this order: callback, sdkReady, device,
        // config, type, flag combination, receivers, OTA receiver when OTA data is given,
        // checkBle, gender, coordinates. The index, secret and Wi-Fi checks come after the state
        // is stored.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--callback==null");
            return;
        }

        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (config == null) {

            QNLogUtils.logAndWrite(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The status here is a local variable, so lastStatus keeps its previous value for this
        // rejection. The flag, index, secret and Wi-Fi checks below follow the same pattern.
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--设备异常，该方法只支持wsp双模秤：" + status.getMsg());
            return;
        }

        // Outside visitor mode, change and register may not both be set. In visitor mode the
        // branches below ignore both flags.
        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        //判断监听对象是否配置
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(TAG, "connectWspDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // OTA data needs an OTA receiver from setQNBleOTAListener. This is checked before any
        // state changes.
        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (null != otaConfig && this.otaReceiver == null) {
            QNLogUtils.error(TAG, "connectWspDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //判断是否支持蓝牙，是否开启蓝牙，是否有定位权限，是否开启定位
        if (!checkBle(qnResultCallback)) {
            return;
        }

        QNUser user = config.getCurUser();
        BleUser bleUser;
        // Without a current user, only Wi-Fi setup is done. A placeholder BleUser with index and
        // key -1, no visitor mode and no sync is mirrored into a new QNUser, so the later shape
        // and goal lookups have an object to work on.
        if (user == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.fromBleUser(bleUser);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = user.toBleUser(user);
            // toBleUser returns null for an unusable gender, as in connectDevice.
            if (bleUser == null) {
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        //关闭体脂测量
        bleUser.setCloseMeasureBodyFat(!user.isMeasureFat());
        //隐藏指标
        bleUser.setHideIndicator(!user.isIndicateDis());
        //隐藏体重
        bleUser.setHideWeight(config.isHideWeight());
        //关闭心率测量
        bleUser.setCloseHeartRate(config.isCloseHeartRate());

        //bow秤需校验并格式化经纬度
        if (device.isSupportBow()) {
            // For bow devices, a missing longitude or latitude is only logged, and the connect
            // goes on. When both are present, they must pass CoordinateUtils.isValid and are
            // rewritten in the config by CoordinateUtils.format; otherwise the result is
            // ERROR_ILLEGAL_ARGUMENT.
            String lng = config.getLongitude();
            String lat = config.getLatitude();
            if (TextUtils.isEmpty(lng) || TextUtils.isEmpty(lat)) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice--bow秤QNWspConfig没有同时设置经纬度");
            } else if (CoordinateUtils.isValid(lng) && CoordinateUtils.isValid(lat)) {
                config.setLongitude(CoordinateUtils.format(lng));
                config.setLatitude(CoordinateUtils.format(lat));
            } else {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice--bow秤QNWspConfig设置的经纬度格式不匹配");

                lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }

        //全局变量设备
        this.currentDevice = device;
        //全局变量用户
        this.currentUser = user;
        //设置广播中的设备
        if (this.bleReceiver != null) {
            // From here the device and user are stored and pushed into the receivers. The index,
            // secret and Wi-Fi checks further down can still return an error with this state
            // already set.
            this.bleReceiver.setDevice(device);
        }

        if (this.dataReceiver != null) {
            this.dataReceiver.setDevice(device);
            this.dataReceiver.setUser(user);
        }

        if (this.scaleReceiver != null) {
            this.scaleReceiver.addDevice(device);
            this.scaleReceiver.setUser(user);
        }

        if (this.otaReceiver != null) {
            this.otaReceiver.setDevice(device);
        }

        int unit = WEIGHT_UNIT_KG;
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        if (qnConfig != null) {
            unit = qnConfig.getUnit();
        }
        unit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale bleDevice = new BleScale();
        // Same algorithm rules as connectDevice. The WSP user algorithm is derived from this
        // result further down.
        int algId = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        //算法为0或10时使用设备默认算法
        if (algId == 0 || algId == 10) {
            algId = device.getDefaultAlgorithm();
        }
        //如果外部传入兼容值，则走传入算法Id
        if (user.isSelfhoodValid()) {
            algId = user.getSelfhood();
        }

        QNLogUtils.logAndWrite(TAG, "selfhood:" + user.getSelfhood() + " fmf: " + AppConstants.fmf);
        bleDevice.setAlgorithm(algId);
        bleDevice.setMac(device.getMac());
        bleDevice.setModelId(device.getModeId());
        bleDevice.setResistanceDisrupt(true);
        //是否支持bow秤，用于经纬度获取
        bleDevice.setSupportBow(device.isSupportBow());

        //是否是Qardio秤
        if ("QardioBase X".equals(device.getBluetoothName())) {
            // A device whose Bluetooth name equals the fixed string above is flagged on the
            // BleScale. The match is exact and case-sensitive.
            bleDevice.setQardioScale(true);
        }

        //bow秤经纬度
        bleDevice.setLongitude(config.getLongitude());
        // The coordinates are taken from the config after the formatting above. They may be null
        // or empty for devices without bow support.
        bleDevice.setLatitude(config.getLatitude());
        bleDevice.setReadSN(config.isReadSN());
        bleDevice.setDelayScreenOff(config.isDelayScreenOff());
        bleDevice.setSupportWSPReadSN(device.isSupportReadSN());//支持读取sn码标识

        // OTA data and version are copied into a WspOTAInfo only when a config was given;
        // otherwise the BleScale carries none.
        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            bleDevice.setWspOTAInfo(wspOTAInfo);
        }
        //支持读取出厂信息标识
        bleDevice.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        //////////////////////////关于秤的类型///////////////////////////////////////

        QNLogUtils.logAndWrite(TAG, "connectWspDevice--秤类型:" + device.getDeviceType());

        // This path always uses category 131, unlike connectUserScaleDevice, which takes the
        // device's own category.
        bleDevice.setScaleCategory(131);

        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algId));

        QNLogUtils.logAndWrite(TAG, "connectWspDevice--使用算法:" + algId + ", 转化后的wsp算法：" + bleUser.getAlgorithm());

        //是否支持8电极
        if (device.isSupportEightElectrodes()) {
            bleDevice.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }

        //记录需删除的用户
        if (!config.getDeleteUsers().isEmpty()) {
            // Each index to delete becomes a VisitUser stored in the WspUserDeleteConfig
            // singleton. An empty list skips the call entirely.
            List<VisitUser> list = new ArrayList<>();
            VisitUser visitUser;
            for (Integer index : config.getDeleteUsers()) {
                visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                list.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(list);
        }


        // The mode is taken from the config only when a user was given. Visitor wins over
        // register, and register wins over change. Register needs a secret from 1 to 9999 and
        // sends index -1. An existing user needs an index from 1 to 8. Example: index 9 gives
        // ERROR_WSP_USER_INDEX, and secret 0 gives ERROR_WSP_USER_SECRET.
        if (config.getCurUser() != null) {
            //访客模式
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) { //注册用户
                bleUser.setUserIndex(-1);//注册时index设置为-1
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_SECRET;
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if (!bleUser.isVisitorMode()) { //已有用户
                if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite(TAG, "connectWspDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_WSP_USER_INDEX;
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                if (config.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }


        //wifi 配置 可能为空
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // Wi-Fi setup needs an SSID, a server URL (dataUrl fills in when serveUrl is empty),
            // an OTA URL and an encryption string of exactly 16 characters. Any missing item gives
            // ERROR_ILLEGAL_ARGUMENT before the service starts.
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && TextUtils.isEmpty(config.getDataUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-dataUrl和ServeUrl 均为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            //将dataUrl赋值给ServeUrl
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl()) && !TextUtils.isEmpty(config.getDataUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-将dataUrl赋值给ServeUrl");
                config.getWifiConfig().setServeUrl(config.getDataUrl());
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (config.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite(TAG, "connectWspDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            // The settings are built into the wifiInfo field, replacing any earlier value, and
            // then attached to the BleScale.
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());

            QNLogUtils.logAndWrite(TAG, "connectWspDevice-设置的WiFi信息为：" + wifiInfo);

            bleDevice.setWspWiFIInfo(wifiInfo);
        } else {
            // Without Wi-Fi settings the BleScale is given an explicit null, and the connect
            // continues.
            bleDevice.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(TAG, "connectWspDevice-配网信息为空");
        }
        //支持游客成员身体指标微调
        bleDevice.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());

        //开启wsp蓝牙体脂秤连接
        ScaleWspBleService.start(this.appContext, bleDevice, bleUser);
        QNLogUtils.logAndWrite(TAG, "connectWspDevice--开启wsp蓝牙体脂秤连接服务");


        //回调连接方法, 修改启动服务的状态
        lastStatus = CheckStatus.OK;
        qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(TAG, "connectWspDevice--蓝牙连接服务开启成功,开始连接");


    }

    /**
     * 用户管理秤连接
     *
     * @param device           设备
     * @param config           设备配置信息
     * @param qnResultCallback 回调
     */

    public void connectUserScaleDevice(QNBleDevice device, QNUserScaleConfig config, QNResultCallback qnResultCallback) {


        // Same sequence of checks as connectWspDevice, with these differences: the service is
        // chosen by isVaScale, the category comes from the device, secret and index errors use the
        // ERROR_USER_ codes, and the server URL has no dataUrl fallback.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--callback==null");
            return;
        }

        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--还未初始化就调用了此方法");
            return;
        }

        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectWspDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (config == null) {

            QNLogUtils.logAndWrite(TAG, "QNWspConfig--config==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // Only type 140 is accepted. The rejection is reported through a local status, which
        // leaves lastStatus unchanged.
        if (device.getDeviceType() != 140) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--设备异常，该方法只支持用户管理秤：" + status.getMsg());
            return;
        }

        if (!config.isVisitor() && config.isChange() && config.isRegist()) {
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-isChange属性和isRegist属性，只允许其中一个为true");
            CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        //判断监听对象是否配置
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }
        if (scaleReceiver == null) {
            QNLogUtils.error(TAG, "connectUserScaleDevice--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        QNBleOTAConfig otaConfig = config.getOtaConfig();
        if (null != otaConfig && this.otaReceiver == null) {
            QNLogUtils.error(TAG, "connectUserScaleDevice--mQNBleOTAEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //判断是否支持蓝牙，是否开启蓝牙，是否有定位权限，是否开启定位
        if (!checkBle(qnResultCallback)) {
            return;
        }

        // The user is handled as in connectWspDevice, including the placeholder user for Wi-Fi
        // setup only.
        QNUser user = config.getCurUser();
        BleUser bleUser;
        if (user == null) {
            bleUser = new BleUser();
            bleUser.setVisitorMode(false);
            bleUser.setNeedSyncUserInfo(false);
            bleUser.setUserIndex(-1);
            bleUser.setUserKey(-1);
            bleUser.setBirthday(new Date());
            user = new QNUser();
            user.fromBleUser(bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--未设置用户信息直接进行配网");
        } else {
            bleUser = user.toBleUser(user);
            // toBleUser returns null for an unusable gender, as in connectDevice.
            if (bleUser == null) {
                lastStatus = CheckStatus.ERROR_USER_GENDER;
                qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }


        //全局变量设备
        this.currentDevice = device;
        //全局变量用户
        this.currentUser = user;
        //设置广播中的设备
        if (this.bleReceiver != null) {
            this.bleReceiver.setDevice(device);
        }

        if (this.dataReceiver != null) {
            this.dataReceiver.setDevice(device);
            this.dataReceiver.setUser(user);
        }

        if (this.scaleReceiver != null) {
            this.scaleReceiver.addDevice(device);
            this.scaleReceiver.setUser(user);
        }

        if (this.otaReceiver != null) {
            this.otaReceiver.setDevice(device);
        }

        int unit = WEIGHT_UNIT_KG;
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        if (qnConfig != null) {
            unit = qnConfig.getUnit();
        }
        unit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale bleDevice = new BleScale();
        int algId = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        //算法为0或10时使用设备默认算法
        if (algId == 0 || algId == 10) {
            algId = device.getDefaultAlgorithm();
        }
        //如果外部传入兼容值，则走传入算法Id
        if (user.isSelfhoodValid()) {
            algId = user.getSelfhood();
        }

        QNLogUtils.logAndWrite(TAG, "传入的用户信息 " + user);
        QNLogUtils.logAndWrite(TAG, "fmf: " + AppConstants.fmf);
        bleDevice.setAlgorithm(algId);
        bleDevice.setMac(device.getMac());
        bleDevice.setModelId(device.getModeId());
        bleDevice.setResistanceDisrupt(true);
        //是否支持bow秤，用于经纬度获取
        bleDevice.setSupportBow(device.isSupportBow());

        //是否是Qardio秤
        if ("QardioBase X".equals(device.getBluetoothName())) {
            bleDevice.setQardioScale(true);
        }

        bleDevice.setDelayScreenOff(config.isDelayScreenOff());
        bleDevice.setReadSN(config.isReadSN());
        bleDevice.setSupportWSPReadSN(device.isSupportReadSN());//支持读取sn码标识

        if (otaConfig != null) {
            WspOTAInfo wspOTAInfo = new WspOTAInfo();
            wspOTAInfo.setOTAData(otaConfig.getOTAData());
            wspOTAInfo.setOTAVer(otaConfig.getOTAVer());
            bleDevice.setWspOTAInfo(wspOTAInfo);
        }
        //支持读取出厂信息标识
        bleDevice.setSupportWSPReadDeviceInfo(device.isSupportReadDeviceInfo());

        //////////////////////////关于秤的类型///////////////////////////////////////

        QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--秤类型:" + device.getDeviceType());

        // The category is the one the device reports, and deleteScaleUsers later switches on that
        // same value through currentDevice.
        bleDevice.setScaleCategory(device.getScaleCategory());

        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algId));

        QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--使用算法:" + algId + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());

        //是否支持8电极
        if (device.isSupportEightElectrodes()) {
            bleDevice.setSupportWSPEight(true);
            bleUser.setAlgorithm(7);
        }
        //根据已注册用户列表，删除其余用户坑位
        if (null != config.getUserlist()) {
            // With a user list, every slot from 1 to 8 that no listed user holds is queued for
            // deletion. Example: users at slots 1 and 3 queue 2, 4, 5, 6, 7 and 8. An empty list
            // queues all eight.
            List<Integer> userExistedIndexArray = new ArrayList<>();
            Integer[] userAllIndexArr = {1, 2, 3, 4, 5, 6, 7, 8};

            for (QNUser qnUser : config.getUserlist()) {
                userExistedIndexArray.add(qnUser.getIndex());
                QNLogUtils.logAndWrite(TAG, "当前已注册用户坑位" + qnUser.getIndex());
            }

            List<Integer> diffArr = new ArrayList<>();
            for (Integer integer : userAllIndexArr) {
                if (!userExistedIndexArray.contains(integer)) {
                    diffArr.add(integer);
                }
            }

            List<VisitUser> list = new ArrayList<>();
            VisitUser visitUser;
            for (Integer index : diffArr) {
                visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                list.add(visitUser);
                QNLogUtils.logAndWrite(TAG, "当前需删除的用户坑位" + index);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(list);
        }


        // When explicit delete indexes are given, they go to setDeleteUser after the computed ones
        // above.
        if (!config.getDeleteUsers().isEmpty()) {
            List<VisitUser> list = new ArrayList<>();
            VisitUser visitUser;
            for (Integer index : config.getDeleteUsers()) {
                visitUser = new VisitUser();
                visitUser.setUserIndex(index);
                list.add(visitUser);
            }
            WspUserDeleteConfig.getInstance().setDeleteUser(list);
        }
        if (config.getCurUser() != null) {
            //访客模式
            if (config.isVisitor()) {
                bleUser.setVisitorMode(true);
                bleUser.setNeedSyncUserInfo(true);
            } else if (config.isRegist()) { //注册用户
                bleUser.setUserIndex(-1);//注册时index设置为-1
                // Register mode sends index -1 and needs a secret from 1 to 9999, otherwise the
                // result is ERROR_USER_SECRET. In existing-user mode an index outside 1 to 8 gives
                // ERROR_USER_INDEX.
                if (config.getCurUser().getSecret() < 1 || config.getCurUser().getSecret() > 9999) {
                    QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--传入的用户secret错误：" + config.getCurUser().getSecret());
                    CheckStatus status = CheckStatus.ERROR_USER_SECRET;
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                    return;
                }
            } else if (!bleUser.isVisitorMode()) { //已有用户
                if (config.getCurUser().getIndex() < 1 || config.getCurUser().getIndex() > 8) {
                    QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--QNWspConfig中传入的用户index错误：" + config.getCurUser().getIndex());
                    CheckStatus status = CheckStatus.ERROR_USER_INDEX;
                    qnResultCallback.onResult(status.getCode(), status.getMsg());
                    return;
                }
                if (config.isChange()) {
                    bleUser.setNeedSyncUserInfo(true);
                }
            }
        }


        //wifi 配置 可能为空
        if (config.getWifiConfig() != null) {
            if (TextUtils.isEmpty(config.getWifiConfig().getSsid())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-wifi 配置名称为null");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            // This variant requires the server URL in the Wi-Fi settings themselves. Unlike
            // connectWspDevice, it has no dataUrl fallback.
            if (TextUtils.isEmpty(config.getWifiConfig().getServeUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-dataUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getOtaUrl())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-otaUrl 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (TextUtils.isEmpty(config.getEncryption())) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-encryption 为空");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }

            if (config.getEncryption().length() != 16) {
                QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-encryption密钥长度错误，长度应该为16");
                CheckStatus status = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                return;
            }
            wifiInfo = new WSPWiFIInfo();
            wifiInfo.setEncryptionKey(config.getEncryption());
            wifiInfo.setFotaUrl(config.getOtaUrl());
            wifiInfo.setServerUrl(config.getWifiConfig().getServeUrl());
            wifiInfo.setWifiPassword(config.getWifiConfig().getPwd());
            wifiInfo.setWifiName(config.getWifiConfig().getSsid());

            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-设置的WiFi信息为：" + wifiInfo);

            bleDevice.setWspWiFIInfo(wifiInfo);
        } else {
            bleDevice.setWspWiFIInfo(null);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice-配网信息为空");
        }

        // VA scales also take the fat-measurement switch and its durability from the config. The
        // fat grade comes from the area: 1 for the Asia code, 2 for any other.
        if (device.isVaScale()) {
            VaCustomConfig vaCustomConfig = new VaCustomConfig();
            //关闭身体指标测量开关
            vaCustomConfig.setCloseMeasureFat(config.isCloseMeasureFat());
            vaCustomConfig.setEffectDurable(config.isLongTimeValid());
            bleUser.setVaCustomConfig(vaCustomConfig);
            //根据所设置地区设置体脂等级
            if (config.getQnAreaType() != QNAreaType.AreaTypeAsia.getCode()) {
                bleUser.setFatGrade(2);
            } else {
                bleUser.setFatGrade(1);
            }

            //开启va蓝牙体脂秤连接
            ScaleVAManagerService.getInstance(appContext).startConnect(appContext, bleDevice, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启va蓝牙体脂秤连接服务");
        } else {
            bleDevice.setSupportVisitorResistanceAdjust(device.isSupportVisitorResistanceAdjust());
            //开启wsp蓝牙体脂秤连接
            ScaleWspBleService.start(this.appContext, bleDevice, bleUser);
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--开启wsp蓝牙体脂秤连接服务");
        }

        //回调连接方法, 修改启动服务的状态
        lastStatus = CheckStatus.OK;
        qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.log(TAG, "connectUserScaleDevice--蓝牙连接服务开启成功,开始连接");

    }

    /**
     * 断开指定设备的连接
     *
     * @param device
     */
    public void disconnectDevice(@NonNull final QNBleDevice device, @NonNull final QNResultCallback qnResultCallback) {
        // A null device gives ERROR_ILLEGAL_ARGUMENT. Otherwise the device's MAC goes to
        // disconnectMac, and that method's 200 ms delay applies.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--callback==null");
            return;
        }
        // 没初始化直接返回
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        if (device == null) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--设置断开的设备为Null");
        } else {
            //调用接口公共
            disconnectMac(device.getMac(), qnResultCallback);
        }
    }

    /**
     * 按mac断开蓝牙连接
     *
     * @param mac
     */
    public void disconnectDevice(@NonNull String mac, @NonNull QNResultCallback qnResultCallback) {
        // MAC variant. An empty or null string gives ERROR_ILLEGAL_ARGUMENT; otherwise it takes
        // the same disconnectMac path as the device overload.
        if (qnResultCallback == null) {

            QNLogUtils.logAndWrite(TAG, "disconnectDevice--callback==null");
            return;
        }
        // 没初始化直接返回
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "disconnectDevice--还未初始化就调用了此方法");
            return;
        }
        if (TextUtils.isEmpty(mac)) {
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "设置断开的设备mac为Null");
        } else {

            disconnectMac(mac, qnResultCallback);
        }
    }


    /**
     * 设置蓝牙连接状态监听器
     *
     * @param qnBleConnectionChangeListener
     */
    public void setBleConnectionChangeListener(QNBleConnectionChangeListener qnBleConnectionChangeListener) {
        // Needs BLE support and sdkReady. Failures are only logged, because there is no callback.
        if (!BleUtils.isSupportBLE(this.appContext)) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--还未初始化就调用了此方法");
            return;
        }
        if (qnBleConnectionChangeListener == null) {
            QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--listener==null");
            return;
        }
        QNLogUtils.logAndWrite(TAG, "setBleConnectionChangeListener--设置连接状态监听");
        // bleReceiver exists only after initSdk. It receives the listener together with the stored
        // device, which may be null.
        if (bleReceiver != null) {
            bleReceiver.setConnectionChangeListener(qnBleConnectionChangeListener);
            bleReceiver.setDevice(this.currentDevice);
        }

    }


    public void setBleStateListener(QNBleStateListener qnBleStateListener) {
        if (!BleUtils.isSupportBLE(this.appContext)) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--手机设备不支持蓝牙BLE");
            if (qnBleStateListener != null) {
                qnBleStateListener.onBleSystemState(QNBLEState.Unsupported);
            }
            return;
        }
        // Unsupported BLE and a missing Bluetooth permission are reported straight to the
        // listener, and nothing is registered. A null listener in those cases is ignored.
        if (!BleUtils.hasBlePermission(this.appContext)) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--手机未打开蓝牙权限");
            if (qnBleStateListener != null) {
                qnBleStateListener.onBleSystemState(QNBLEState.Unauthiorized);
            }
            return;
        }


        // Null unregisters the system receiver from the Context and clears the field. The next
        // non-null listener creates and registers a fresh receiver.
        if (qnBleStateListener == null) {
            QNLogUtils.logAndWrite(TAG, "setBleStateListener--listener==null");
            if (this.stateReceiver != null) {
                appContext.unregisterReceiver(stateReceiver);
                this.stateReceiver = null;
            }
            return;
        }

        // The listener is attached to the receiver that registerBleReceivers created during
        // initSdk, or to a new one when a null listener has unregistered that.
        if (this.stateReceiver == null) {
            this.stateReceiver = new BluetoothStateReceiver();
            this.appContext.registerReceiver(this.stateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        }
        stateReceiver.setStateListener(qnBleStateListener);
    }

    /**
     * 设置测量数据监听，传入null时注销数据监听
     *
     * @param qnScaleDataListener 返回真实测量数据
     */
    public void setDataListener(QNScaleDataListener qnScaleDataListener) {
        // Null drops both receivers. A non-null listener first drops the old pair through a
        // recursive call with null. It then builds each receiver before the matching register
        // method runs, because those methods read the fields.
        if (!BleUtils.isSupportBLE(this.appContext)) {
            QNLogUtils.logAndWrite(TAG, "setDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (qnScaleDataListener == null) {
            QNLogUtils.logAndWrite(TAG, "setDataListener--listener==null");
            if (this.dataReceiver != null) {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.dataReceiver);
                this.dataReceiver = null;
            }

            if (this.scaleReceiver != null) {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.scaleReceiver);
                this.scaleReceiver = null;
            }
            return;
        }
        // The receivers of an earlier listener go first, so they neither leak nor keep delivering.
        setDataListener(null);
        QNLogUtils.log(TAG, "setDataListener--设置蓝牙数据监听");
        // Both receivers start with the device and user stored at this moment, which may be null.
        // Later connect calls update them.
        this.dataReceiver = new ScaleDataReceiver(this.currentDevice, this.currentUser, qnScaleDataListener);
        registerDataReceivers();
        QNLogUtils.log(TAG, "setDataListener--设置秤事件监听");
        this.scaleReceiver = new ScaleEventReceiver(this.currentDevice, this.currentUser, qnScaleDataListener);
        registerScaleReceivers();
    }

    /**
     * Same replace pattern as setDataListener, for the kitchen receiver. connectBleKitchenDevice
     * refuses to run while that receiver is null.
     */
    public void setKitchenDataListener(QNBleKitchenDataListener qnBleKitchenDataListener) {
        if (!BleUtils.isSupportBLE(this.appContext)) {
            QNLogUtils.logAndWrite(TAG, "setKitchenDataListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (qnBleKitchenDataListener == null) {
            QNLogUtils.logAndWrite(TAG, "setKitchenDataListener--listener==null");
            if (this.kitchenReceiver != null) {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.kitchenReceiver);
                this.kitchenReceiver = null;
            }
            return;
        }
        // The receiver of an earlier listener goes first.
        setKitchenDataListener(null);
        QNLogUtils.log(TAG, "setKitchenDataListener--设置蓝牙数据监听");
        this.kitchenReceiver = new KitchenDataReceiver(qnBleKitchenDataListener);
        // The connection-state and error actions reach this receiver as well as the body-scale
        // receivers.
        IntentFilter kitchenFilter = new IntentFilter("com.dravanex.scale.constant.BROADCAST_GET_FOOD_SCALE_DATA");
        kitchenFilter.addAction("com.dravanex.ble.BROADCAST_CONNECTION_STATE");
        kitchenFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.kitchenReceiver, kitchenFilter);
    }

    /**
     * Same replace pattern for the OTA receiver. connectWspDevice and connectUserScaleDevice need
     * it only when their config carries OTA data.
     */
    public void setQNBleOTAListener(QNBleOTAListener qnBleOTAListener) {
        if (!BleUtils.isSupportBLE(this.appContext)) {
            QNLogUtils.logAndWrite(TAG, "setQNBleOTAListener--手机设备不支持蓝牙BLE");
            return;
        }
        if (qnBleOTAListener == null) {
            QNLogUtils.logAndWrite(TAG, "setQNBleOTAListener--listener==null");
            if (this.otaReceiver != null) {
                LocalBroadcastManager.getInstance(this.appContext).unregisterReceiver(this.otaReceiver);
                this.otaReceiver = null;
            }
            return;
        }
        // The receiver of an earlier listener goes first.
        setQNBleOTAListener(null);
        QNLogUtils.log(TAG, "setQNBleOTAListener--设置蓝牙数据监听");
        this.otaReceiver = new OtaReceiver(qnBleOTAListener);
        // Besides the OTA actions, the receiver also takes the general error action.
        IntentFilter qnBleOTAFilter = new IntentFilter("action_ota_start");
        qnBleOTAFilter.addAction("action_ota_upgrading");
        qnBleOTAFilter.addAction("action_ota_completed");
        qnBleOTAFilter.addAction("action_ota_failed");
        qnBleOTAFilter.addAction("action_ota_progress");
        qnBleOTAFilter.addAction("com.dravanex.ble.BROADCAST_ERROR");
        LocalBroadcastManager.getInstance(this.appContext).registerReceiver(this.otaReceiver, qnBleOTAFilter);
    }


    /**
     * 获取SDK配置，未设置时返回新的默认配置
     *
     * @return 配置
     */
    public QNConfig getConfig() {
        // Returns the stored config, or a new default that is not stored. Changes made to that
        // default therefore do not reach the SDK.
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        if (qnConfig == null) {
            qnConfig = new QNConfig();
        }
        return qnConfig;
    }

    public String convertWeightWithTargetUnit(double bodyweightKg, int unit) {
        // unit is converted to the scale unit scheme before formatting, the same mapping that
        // connect uses.
        return WeightFormatter.format(bodyweightKg, UnitConverter.toScaleUnit(unit));
    }

    /**
     * 针对app用户来说，生成对应的user对象
     *
     * @param height
     * @param userId
     * @param gender
     * @param birthday
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, @NonNull QNResultCallback callback) {
        // Each shorter overload fills in defaults and ends in the full one: athlete type 0, no
        // shape, no goal, clothes weight 0, index 0, secret 0 and no indicator config. All
        // validation therefore lives in one place.
        return buildUser(userId, height, gender, birthday, 0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0f, callback);
    }

    /**
     * 针对app用户来说，生成对应的user对象
     *
     * @param height
     * @param userId
     * @param gender
     * @param birthday
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, 0f, callback);
    }

    /**
     * 针对app用户来说，生成对应的user对象
     *
     * @param height
     * @param userId
     * @param gender
     * @param birthday
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, UserShape userShape, UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, 0, userShape, userGoal, 0f, callback);
    }

    /**
     * 针对app用户来说，生成对应的user对象
     *
     * @param height
     * @param userId
     * @param gender
     * @param birthday
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, UserShape userShape, UserGoal userGoal, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal, 0f, callback);
    }

    /**
     * 针对app用户来说，生成对应的user对象
     *
     * @param height
     * @param userId
     * @param gender
     * @param birthday
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, @NonNull QNResultCallback callback) {
        return buildUser(userId, height, gender, birthday, athleteType, userShape, userGoal, clothesWeight, 0, 0, callback);
    }

    /**
     * 针对体质秤用户来说，生成对应的user对象
     *
     * @param height
     * @param userId
     * @param gender
     * @param birthday
     * @return
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret, @NonNull QNResultCallback callback) {
       return buildUser(userId,height, gender,birthday, athleteType, userShape, userGoal, clothesWeight, index, secret, null, callback);
    }

    /**
     * Checks run in this order, and the first failure is reported: callback, sdkReady, shape,
     * goal, gender, id, birthday, age, athlete type, shape and goal match. Clothes weight, index
     * and secret must then be non-negative. Height is not checked.
     */
    public QNUser buildUser(@NonNull String userId, int height, @NonNull String gender, @NonNull Date birthday, int athleteType, UserShape userShape, UserGoal userGoal, double clothesWeight, int index, int secret, QNIndicateConfig qnIndicateConfig, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "buildUser--还未初始化SDK就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userShape == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userShape==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (userGoal == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userGoal==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Gender must be exactly male or female in lower case, so Male gives ERROR_USER_GENDER.
        if (gender == null || !(gender.equals("male") || gender.equals("female"))) {
            QNLogUtils.logAndWrite(TAG, "buildUser--设置gender异常;" + "gender:" + gender);
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (userId == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--userId==null");
            lastStatus = CheckStatus.ERROR_USER_ID_EMPTY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (birthday == null) {
            QNLogUtils.logAndWrite(TAG, "buildUser--birthDay==null");
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A negative value from DateUtils.getAge is rejected as ERROR_USER_BIRTHDAY.
        if (0 > DateUtils.getAge(birthday)) {
            QNLogUtils.logAndWrite(TAG, "buildUser--设置birthDay异常;" + "birthDay:" + DateUtils.format(birthday));
            lastStatus = CheckStatus.ERROR_USER_BIRTHDAY;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (!(athleteType == 0 || athleteType == 1)) {
            QNLogUtils.logAndWrite(TAG, "buildUser--模式设置参数异常");
            lastStatus = CheckStatus.ERROR_USER_ATHLETE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // The shape and goal pair is checked with the same matcher the connect paths use, so a
        // pair accepted here does not fail there with ERROR_USER_SHAPE_GOAL_TYPE.
        if (AlgorithmMatcher.matchAlgorithm(userShape, userGoal) == -1) {
            QNLogUtils.logAndWrite(TAG, "buildUser--算法匹配失败:" + "userShape:" + userShape.getCode() + ";userGoal:" + userGoal.getCode());
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (clothesWeight < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--clothesWeight小于0:" + clothesWeight);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // Index and secret only need to be non-negative here. The WSP and user-scale connect paths
        // narrow them later to 1 to 8 and 1 to 9999, depending on the mode.
        if (index < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--index:" + index);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (secret < 0) {
            QNLogUtils.logAndWrite(TAG, "buildUser--secret:" + secret);
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        // Only validated values reach QNUser.build. OK is reported just before the user is
        // returned.
        QNUser qnUser = new QNUser().build(userId, height, gender, birthday, athleteType, userShape, userGoal, clothesWeight, index, secret, qnIndicateConfig);
        QNLogUtils.log(TAG, "构建用户:" + qnUser);
        CheckStatus status = CheckStatus.OK;
        callback.onResult(status.getCode(), status.getMsg());
        return qnUser;
    }


    /**
     * Failures report through callback and return null. A successful build returns the device
     * without calling callback.
     */
    public QNBleDevice buildDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] broadcastData, @NonNull QNResultCallback callback) {
        if (callback == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--callback==null");
            return null;
        }
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (bluetoothDevice == null || broadcastData == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--参数为null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        // A null result from buildFromScan means the advertisement could not be turned into a
        // device.
        QNBleDevice qnBleDevice = new QNBleDevice().buildFromScan(bluetoothDevice, rssi, broadcastData);
        if (qnBleDevice == null) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--广播数据异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        return qnBleDevice;
    }

    /**
     * Builds a device from the model id and MAC alone, with no sdkReady check and no callback.
     */
    public QNBleDevice buildFlutterDevice(String modeId, String mac) {
        return new QNBleDevice().buildFromModel(modeId, mac);
    }

    /**
     * The raw advertisement is parsed into a ScanRecord and wrapped in a ScanResult. It must pass
     * ScaleBleUtils.isQNScale and ScanResultChecker before its type matters. Only types 120 and
     * 121 produce a device; any other type gives ERROR_DEVICE_TYPE.
     */
    public QNBleBroadcastDevice buildBroadcastDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] broadcastData, @NonNull QNResultCallback callback) {
        if (!sdkReady) {
            QNLogUtils.logAndWrite(TAG, "buildDevice--还未初始化就调用了此方法");
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        ScanRecord scanRecord = ScanRecord.parseFromBytes(broadcastData);

        ScanResult scanResult = new ScanResult(bluetoothDevice, scanRecord, rssi);
        int deviceType = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            QNLogUtils.logAndWrite(TAG, "buildBroadcastDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (deviceType == 121 || deviceType == 120) {//广播秤
            QNBleBroadcastDevice qnBleDevice = new QNBleBroadcastDevice();
            qnBleDevice.buildData(appContext, scanResult);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return qnBleDevice;
        } else {//非广播秤
            QNLogUtils.logAndWrite(TAG, "buildBroadcastDevice--不是广播秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
    }

    /**
     * Parses the advertisement the same way as buildBroadcastDevice. Type 123 builds with false
     * and type 101 with true as the buildData flag. Any other type gives ERROR_DEVICE_TYPE.
     */
    public QNBleKitchenDevice buildKitchenDevice(@NonNull BluetoothDevice bluetoothDevice, int rssi, @NonNull byte[] broadcastData, @NonNull QNResultCallback callback) {
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--还未初始化就调用了此方法");
            return null;
        }
        ScanRecord scanRecord = ScanRecord.parseFromBytes(broadcastData);
        ScanResult scanResult = new ScanResult(bluetoothDevice, scanRecord, rssi);
        int deviceType = ScaleBleUtils.checkScaleType(scanResult);
        if (!ScaleBleUtils.isQNScale(scanResult) || !ScanResultChecker.isValid(scanResult)) {
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--参数异常");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        if (deviceType == 123) {
            QNBleKitchenDevice qnBleDevice = new QNBleKitchenDevice();
            qnBleDevice.buildData(scanResult, false);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return qnBleDevice;
        } else if (deviceType == 101) {
            QNBleKitchenDevice qnBleDevice = new QNBleKitchenDevice();
            qnBleDevice.buildData(scanResult, true);
            lastStatus = CheckStatus.OK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return qnBleDevice;
        } else {//非厨房秤
            QNLogUtils.logAndWrite(TAG, "buildKitchenDevice--不是厨房秤");
            lastStatus = CheckStatus.ERROR_DEVICE_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;

        }

    }

    /**
     * 注册Wi-Fi双模秤，已注册过的mac不再重复注册
     *
     * @param device           扫描到的设备
     * @param qnResultCallback 回调
     */
    public void registerWiFiBleDevice(@NonNull QNBleDevice device, @NonNull QNResultCallback qnResultCallback) {
        //用户管理秤不支持此方法
        if (device.getDeviceType() == 140) {
            // Rejects type 140 first, then anything that is not type 100 with Wi-Fi support, both
            // as ERROR_DEVICE_TYPE. There is no sdkReady check. A MAC already in registeredMacs
            // reports OK at once; otherwise WifiRegisterTask gets the appId, MAC and model id and
            // reports through the callback.
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--设备异常，该方法不支持用户管理秤：" + status.getMsg());
            return;
        }
        if (device.getDeviceType() != 100 || !device.isSupportWifi()) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--设备异常，非双模称：" + status.getMsg());
            return;
        }
        if (registeredMacs.size() > 0) {
            //如果设备已经注册过，不需要重复注册
            if (registeredMacs.contains(device.getMac())) {
                lastStatus = CheckStatus.OK;
                qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
                return;
            }
        }
        try {
            new WifiRegisterTask(this, qnResultCallback, registeredMacs).execute(appId, device.getMac(), device.getModeId());
        } catch (Exception e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "registerWiFiBleDevice--注册请求异常：" + e.toString());
            lastStatus = CheckStatus.ERROR_REGISTER_DEVICE;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        }


    }

    /**
     * 设置WiFi信息后连接设备
     *
     * @param device    QNBleDevice 返回的设备
     * @param qnUser    配置的用户信息
     * @param wiFiInfo  wifi信息
     * @param qnResultCallback 回调
     */
    public void connectDeviceSetWiFi(QNBleDevice device, QNUser qnUser, QNWiFiConfig wiFiInfo, QNResultCallback qnResultCallback) {


        //wifi 校验
        if (device.getDeviceType() == 140) {
            // Type 140 must pass the server check, then any Wi-Fi device must pass the password
            // and SSID checks. Devices without Wi-Fi get ERROR_DEVICE_TYPE.
            if (!wiFiInfo.checkServerVail()) {
                CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--参数错误，是wsp双模秤，但是wifi信息不对：" + CheckStatus.ERROR_DEVICE_TYPE.getMsg() + "  serveUrl：" + wiFiInfo.getServeUrl());
                return;
            }
        }

        if (device.isSupportWifi()) {
            if (!wiFiInfo.checkPWDVail() || !wiFiInfo.checkSSIDVail()) {
                CheckStatus status = CheckStatus.ERROR_WIFI_PARAMS;
                qnResultCallback.onResult(status.getCode(), status.getMsg());
                QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--参数错误：" + status.getMsg());
                return;
            } else {
                // The settings stay on bleReceiver, and connectDevice reads them back in its type
                // 140 branch, as do later connects.
                bleReceiver.setWiFiConfig(wiFiInfo);
                connectDevice(device, qnUser, qnResultCallback);
            }
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectDeviceSetWiFi--设备异常，非双模称：" + status.getMsg());
        }

    }

    /**
     * Installs a wrapper on every call, even for a null listener, whose messages are then dropped.
     * maxFileSave returns 1 to the log manager.
     */
    public void setLogListener(final QNLogListener qnLogListener) {
        QNExternalLogManager.getInstance().setQnExternalLogListener(new QNExternalLogListener() {
            @Override
            public int maxFileSave() {
                return 1;
            }

            /**
             * @param msg log信息
             */
            @Override
            public void onExternalLog(String msg) {
                if (qnLogListener != null) {
                    qnLogListener.onLog(msg);
                }
            }
        });
    }

    /**
     * Works like connectDevice up to the service start, but without checkBle and without touching
     * bleReceiver. The device and user are stored, the receivers updated, the unit and algorithm
     * chosen, and a QNBleProtocolHandler is returned. Category: type 160 gives 126, Wi-Fi gives
     * 130, anything else gives 100.
     */
    public QNBleProtocolHandler buildProtocolHandler(QNBleDevice device, QNUser user, QNBleProtocolDelegate delegate, @NonNull QNResultCallback callback) {
        QNLogUtils.logAndWrite(TAG, "buildProtocolHandler---------------");
        // 没初始化直接返回
        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler------还未初始化就调用了此方法");
            return null;
        }

        // Unlike connectDevice, a null user is an error here and is not replaced by a default.
        if (device == null || TextUtils.isEmpty(device.getMac())) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (user == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--user==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (delegate == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--delegate==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        //判断监听对象是否配置
        if (dataReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--mDataEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }
        if (scaleReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--mScaleEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        //包装用户mBleUser连接类
        BleUser bleUser = user.toBleUser(user);

        if (bleUser == null) {
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--qnUser中的性别设置异常");
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return null;
        }

        //全局变量设备, 用户
        this.currentDevice = device;
        this.currentUser = user;

        if (this.dataReceiver != null) {
            this.dataReceiver.setDevice(device);
            this.dataReceiver.setUser(user);
        }

        if (this.scaleReceiver != null) {
            this.scaleReceiver.addDevice(device);
            this.scaleReceiver.setUser(user);
        }

        int unit = WEIGHT_UNIT_KG;
        QNConfig qnConfig = ConfigHolder.getInstance().getConfig();
        if (qnConfig != null) {
            unit = qnConfig.getUnit();
        }
        unit = UnitConverter.toScaleUnit(unit);
        BleScaleConfig scaleConfig = ScaleConfigManager.getInstance().getScaleConfig();
        scaleConfig.setScaleUnit(unit);
        ScaleConfigManager.getInstance().setScaleConfig(scaleConfig);
        BleScale bleDevice = new BleScale();
        int algId = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "buildProtocolHandler--匹配算法失败:" + lastStatus.getMsg());
            return null;
        }
        //算法为0或10时使用设备默认算法
        if (algId == 0 || algId == 10) {
            algId = device.getDefaultAlgorithm();
        }


        //如果外部传入兼容值，则走传入算法Id
        if (user.isSelfhoodValid()) {
            algId = user.getSelfhood();
        }
        bleDevice.setAlgorithm(algId);
        bleDevice.setMac(device.getMac());
        //////////////////////////关于秤的类型///////////////////////////////////////
        if (device.getDeviceType() == 160) { //身高一体机
            bleDevice.setScaleCategory(126);
        } else if (device.isSupportWifi()) { //双模秤
            bleDevice.setScaleCategory(130);
        } else {
            bleDevice.setScaleCategory(100);
        }
        bleDevice.setModelId(device.getModeId());
        lastStatus = CheckStatus.OK;
        callback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        // OK is reported before the handler is constructed. The handler receives the SDK-side
        // BleScale and BleUser as well as the caller's device and delegate.
        return new QNBleProtocolHandler(bleDevice, bleUser, device, delegate, appContext);

    }


    /**
     * 设置通知栏显示的标题和内容
     *
     * @param title            通知的标题
     * @param content          通知的内容
     * @param qnResultCallback 回调
     */
    public void setNotificationInfo(@NonNull String title, @NonNull String content, @NonNull QNResultCallback qnResultCallback) {
        // When the SDK is not ready, the callback receives lastStatus unchanged, whatever the last
        // operation left there, rather than ERROR_NOT_INIT_SDK.
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "setNotificationInfo--callback==null");
            return;
        }
        if (!sdkReady) {
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "setNotificationInfo--" + lastStatus.getMsg());
            return;
        }

        this.notifyTitle = title;
        this.notifyContent = content;
        lastStatus = CheckStatus.OK;
        qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
    }

    /**
     * Runs without a connection and without the sdkReady check, and only when AppConstants allows
     * it. It also returns null when the gender cannot be mapped. Algorithm 8 is used for the Asia
     * area code and 1 for any other.
     */
    public QNScaleData physiqueCalculation(QNUser user, int qnAreaType, double weight, Date date) {
        if (!AppConstants.isPhysiqueSupported()) {
            QNLogUtils.logAndWrite(TAG, "当前配置不支持体质推算");
            return null;
        }
        BleUser bleUser = user.toBleUser(user);
        // toBleUser returns null for an unusable gender, as in connectDevice.
        if (bleUser == null) {
            return null;
        }
        BleScaleData bleData = new BleScaleData();
        bleData.setWeight(weight);
        bleData.setMeasureTime(date);
        int algId = 1;
        if (qnAreaType == QNAreaType.AreaTypeAsia.getCode()) {
            algId = 8;
        }
        // initWithAthlete gets height, age, gender, weight and athlete type from the user, plus
        // the adjust-protein value held by BleScaleData.
        bleData.initWithAthlete(algId, bleUser.getHeight(), bleUser.calcAge(),
                bleUser.getGender(), bleData.getWeight(), bleUser.getAthleteType(),
                BleScaleData.getAdjustProtein());
        return new QNScaleData().convertDataWithPhysiqueCalculation(bleData);
    }

    /**
     * Rebuilds scale data from values the caller supplies. They are accepted only if they agree
     * with the unpacked record: weight within 0.5, the same measure time, a non-empty equal model
     * id, an equal heart rate and equal resistances. Any mismatch or JSON error returns null.
     */
    public QNScaleData generateScaleData(@NonNull QNUser user, String modelId, double weight, int resistance50, int resistance500, int pulse, String encryptedData, Date date) {
        QNScaleStoreData storeData = new QNScaleStoreData();
        String dataJson = YLPacker.unpack(encryptedData);
        QNLogUtils.error("dataJson=", dataJson);
        // A null unpack result means the record cannot be read, so nothing is built.
        if (dataJson == null) {
            QNLogUtils.logAndWrite(TAG, "hmac 不合法，无法进行解析");
            return null;
        }
        String hModelId = "";
        double hWeight;
        Object hMeasureTime;
        int hResistance_50;
        int hResistance_500;
        int hHeartRate;
        String mac = "";
        int category = 0;
        try {
            JSONObject jsonObject = new JSONObject(dataJson);
            hModelId = jsonObject.getString("model_id");
            hWeight = jsonObject.getDouble("weight");
            hMeasureTime = jsonObject.get("measure_time");
            hResistance_50 = jsonObject.getInt("resistance_50");
            hResistance_500 = jsonObject.getInt("resistance_500");
            hHeartRate = jsonObject.getInt("heart_rate");

            if (jsonObject.has("mac")) {
                mac = jsonObject.getString("mac");
            }
            if (jsonObject.has("category")) {
                category = jsonObject.getInt("category");
            }

            // The tolerance is 0.5 either way: 70.0 against 70.4 passes, while 70.0 against 70.6
            // returns null.
            if (Math.abs(hWeight - weight) > 0.5) {
                QNLogUtils.logAndWrite(TAG, "体重不一致,weight=" + weight + ",hWeight=" + hWeight);
                return null;
            }
            // The type of the record's time selects the format. A string is compared to the date
            // as yyyy-MM-dd HH:mm:ss in the default time zone; anything else is compared to whole
            // epoch seconds. Example: 5,000,999 ms becomes 5000.
            String measureTime = date.getTime() / 1000 + "";
            if (hMeasureTime instanceof String) {
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                measureTime = simpleDateFormat.format(date);
            }
            // The comparison ignores case and uses String.valueOf on the record's value.
            if (!String.valueOf(hMeasureTime).equalsIgnoreCase(measureTime)) {
                QNLogUtils.logAndWrite(TAG, "上传时间不一致,measureTime=" + measureTime + ",hMeaureTime=" + hMeasureTime);
                return null;
            }
            // The record's model id must be non-empty and equal to modelId, case-sensitively.
            if (TextUtils.isEmpty(hModelId) || !hModelId.equals(modelId)) {
                QNLogUtils.logAndWrite(TAG, "服务器返回设备型号为空或者与modelId不一致,hModel_id=" + hModelId + "modeId： " + modelId);
                return null;
            }

            if (hHeartRate != pulse) {
                QNLogUtils.logAndWrite(TAG, "心率不一致,heartRate=" + pulse + ",hHeartRate=" + hHeartRate);
                return null;
            }
            // Both sides are ints, so the 0.5 tolerance means any difference of 1 or more fails.
            if (Math.abs(resistance50 - hResistance_50) > 0.5 || Math.abs(resistance500 - hResistance_500) > 0.5) {
                QNLogUtils.logAndWrite(TAG, "阻抗不一致,resistance=" + resistance50 + ",hResistance_50=" + hResistance_50);
                QNLogUtils.logAndWrite(TAG, "阻抗不一致,secResistance=" + resistance500 + ",hResistance_500=" + hResistance_500);
                return null;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            QNLogUtils.logAndWrite(TAG, "generateScaleData 加密字符串解析错误:" + e.getMessage());
            return null;
        }
        // The device is rebuilt from the caller's model id and the record's MAC, which is empty
        // when the record has none. The category is 0 unless the record provides one.
        QNBleDevice bleDevice = new QNBleDevice().buildFromModel(modelId, mac);
        storeData.setUser(user);
        storeData.setWeight(weight);
        // Both stored resistances are derived from the two inputs, rounded half up: the first is
        // 3*r500 - 1.5*r50, the second is 1.5*r50 - r500. Example: r50 400 and r500 380 give 540
        // and 220; r50 401 gives 538.5, rounded to 539, and 221.5, rounded to 222.
        storeData.setResistance50(new BigDecimal(String.valueOf(resistance500 * 3 - resistance50 * 1.5)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        storeData.setResistance500(new BigDecimal(String.valueOf(resistance50 * 1.5 - resistance500)).setScale(0, BigDecimal.ROUND_HALF_UP).intValue());
        storeData.setHeartRate(pulse);
        storeData.setCategory(category);
        storeData.setDevice(bleDevice);
        return storeData.generateScaleData();
    }

    /**
     * 获取当前系统蓝牙状态
     *
     * @return QNBLEState的序号
     */
    @SuppressLint("MissingPermission")
    public int getCurSystemBleState() {
        // Returns the ordinal of a QNBLEState, so reordering that enum changes the numbers callers
        // receive. Unsupported and unauthorized are checked before the adapter. Any exception
        // while reading the adapter gives Unknown.
        if (!BleUtils.isSupportBLE(appContext)) {
            return QNBLEState.Unsupported.ordinal();
        }
        if (!BleUtils.hasBlePermission(this.appContext)) {
            return QNBLEState.Unauthiorized.ordinal();
        }
        try {
            if (BleUtils.getBluetoothAdapter(this.appContext).isEnabled()) {
                return QNBLEState.PoweredOn.ordinal();
            } else {
                return QNBLEState.PoweredOff.ordinal();
            }
        } catch (Exception e) {
        }
        return QNBLEState.Unknown.ordinal();
    }


    /**
     * The checks run in this order: callback, sdkReady, device and MAC, kitchen receiver,
     * checkBle. The kitchen device is kept apart from currentDevice and started through
     * ScaleFoodietManager with category 101.
     */
    public void connectBleKitchenDevice(@NonNull QNBleKitchenDevice qnKitchenDevice, @NonNull final QNResultCallback qnResultCallback) {
        if (qnResultCallback == null) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--callback==null");
            return;
        }

        if (!sdkReady) {
            lastStatus = CheckStatus.ERROR_NOT_INIT_SDK;
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice");
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--" + lastStatus.getMsg());
            return;
        }

        if (qnKitchenDevice == null || TextUtils.isEmpty(qnKitchenDevice.getMac())) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--device==null");
            lastStatus = CheckStatus.ERROR_ILLEGAL_ARGUMENT;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        // The kitchen receiver comes from setKitchenDataListener. The body-scale receivers are not
        // needed here.
        if (kitchenReceiver == null) {
            QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--mKitchenEventReceiver==null");
            lastStatus = CheckStatus.ERROR_MISS_DATA_LISTENER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }

        //判断是否支持蓝牙，是否开启蓝牙，是否有定位权限，是否开启定位
        if (!checkBle(qnResultCallback)) {
            return;
        }

        // The kitchen device is stored here. disconnectMac takes its kitchen branch for its MAC.
        kitchenDevice = qnKitchenDevice;

        kitchenReceiver.setDevice(kitchenDevice);
        BleScale bleDevice = new BleScale();
        bleDevice.setMac(kitchenDevice.getMac());

        bleDevice.setScaleCategory(101);
        ScaleFoodietManager.getInstance(appContext).startConnect(bleDevice);

        //回调连接方法, 修改启动服务的状态
        lastStatus = CheckStatus.OK;
        qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
        QNLogUtils.logAndWrite(TAG, "connectBleKitchenDevice--蓝牙连接服务开启成功,开始连接");

    }

    /**
     * 提交蓝牙厨房秤配置信息
     *
     * @param config 蓝牙厨房秤配置信息
     */
    public void setBleKitchenDeviceConfig(QNBleKitchenConfig config) {
        // Stored in the KitchenConfigManager singleton, with no null check and no readiness check.
        KitchenConfigManager.getInstance().setConfig(config);
    }

    /**
     * 恢复出厂设置，仅返回指令是否发送成功，结果通过setDataListener回调
     */
    public void restoreFactorySettingsCallback(QNResultCallback qnResultCallback) {
        // No sdkReady or device check happens here. The boolean from reset decides the status, and
        // false is reported as ERROR_DEVICE_TYPE.
        if (ScaleWspBleService.reset(this.appContext)) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }
    }

    /**
     * Needs a stored device. The user goes through the same gender and algorithm rules as the
     * connect paths, and the switch is sent to the VA manager; a false answer becomes
     * ERROR_DEVICE_TYPE. currentUser and the receivers keep the old user.
     */
    public void switchUserScaleUser(QNUser user, QNResultCallback qnResultCallback) {
        // 没有连接设备直接返回
        if (this.currentDevice == null) {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
            return;
        }

        BleUser bleUser = user.toBleUser(user);
        // toBleUser returns null for an unusable gender, as in connectDevice.
        if (bleUser == null) {
            lastStatus = CheckStatus.ERROR_USER_GENDER;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            return;
        }


        int algId = AlgorithmMatcher.matchAlgorithm(user.getUserShape(), user.getUserGoal());
        if (algId == -1) {
            lastStatus = CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE;
            qnResultCallback.onResult(lastStatus.getCode(), lastStatus.getMsg());
            QNLogUtils.logAndWrite(TAG, "connectUserScaleDevice--匹配算法失败:" + lastStatus.getMsg());
            return;
        }
        //算法为0或10时使用设备默认算法
        if (algId == 0 || algId == 10) {
            algId = this.currentDevice.getDefaultAlgorithm();
        }


        //如果外部传入兼容值，则走传入算法Id
        if (user.isSelfhoodValid()) {
            algId = user.getSelfhood();
        }

        QNLogUtils.logAndWrite(TAG, "切换到用户 " + user);
        QNLogUtils.logAndWrite(TAG, "fmf: " + AppConstants.fmf);
        QNLogUtils.logAndWrite(TAG, "switchUserScaleUser--秤类型:" + currentDevice.getDeviceType());
        bleUser.setAlgorithm(AlgorithmMatcher.convertAlgorithm(bleUser.getAthleteType(), algId));

        QNLogUtils.logAndWrite(TAG, "switchUserScaleUser--使用算法:" + algId + ", 转化后的用户管理秤算法：" + bleUser.getAlgorithm());

        //是否支持8电极
        if (this.currentDevice.isSupportEightElectrodes()) {
            bleUser.setAlgorithm(7);
        }
        //va体脂秤
        if (ScaleVAManagerService.getInstance(appContext).switchUser(bleUser)) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }

    }

    public void deleteScaleUsers(List<Integer> userArray, QNResultCallback qnResultCallback) {
        boolean isSupport = false;

        if (null != currentDevice) {
            // Category 128 or 129 goes to the VA manager, 131 to ScaleWspBleService and 132 to
            // ScaleNewWspService. No device, any other category or a false answer from the service
            // leads to ERROR_DEVICE_TYPE.
            switch (currentDevice.getScaleCategory()) {
            case 128:
            case 129:
                isSupport = ScaleVAManagerService.getInstance(appContext).deleteUser(userArray);
                break;
            case 131:
                isSupport = ScaleWspBleService.deleteUser(appContext, userArray);
                break;
            case 132:
                isSupport = ScaleNewWspService.deleteUser(appContext, userArray);
                break;
            default:
                break;
            }
        }

        if (isSupport) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }

    }

    /**
     * Needs a stored user and a true answer from the VA manager; anything else gives
     * ERROR_DEVICE_TYPE.
     */
    public void updateUserScaleIdentifyWeight(double weightKg, QNResultCallback qnResultCallback) {
        if (currentUser != null && ScaleVAManagerService.getInstance(appContext).identifyWeight(weightKg)) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }
    }

    public void setFatMeasurementSwitch(boolean enable, boolean isAsia, QNResultCallback qnResultCallback) {

        // All four conditions must hold, in this order: user, device, VA device, and a true answer
        // from the VA manager. The manager is not asked when an earlier condition fails.
        if (currentUser != null && null != currentDevice && currentDevice.isVaScale()
                && ScaleVAManagerService.getInstance(appContext).setFatMeasurementSwitch(enable, isAsia)) {
            CheckStatus status = CheckStatus.OK;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        } else {
            CheckStatus status = CheckStatus.ERROR_DEVICE_TYPE;
            qnResultCallback.onResult(status.getCode(), status.getMsg());
        }

    }

    /**
     * Passes the flag straight to BleUtils, with no readiness check.
     */
    public void setIgnoreAdvertise(boolean enable){
        BleUtils.setIgnoreAdvertise(enable);
    }

    /**
     * Lazy holder for the singleton. The lint suppression covers the static reference, which holds
     * only the application context.
     */
    @SuppressLint("StaticFieldLeak")
    private static class InstanceHolder {
        private static QNBleApi instance;

        /**
         * Builds the instance only while it is null, so the first context passed is used for the
         * life of the process.
         */
        private static void createInstance(Context appContext) {
            if (instance == null) {
                instance = new QNBleApi(appContext);
            }
        }
    }

    /**
     * A Handler that holds its context weakly. handleMessage only checks that reference and does
     * nothing else. Posted Runnables, such as the disconnect step, run without passing through it.
     */
    private static class SafeHandler extends Handler {
        private final WeakReference<Context> contextRef;

        public SafeHandler(Context context) {
            contextRef = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = this.contextRef.get();
            if (context == null) {
                return;
            }
        }
    }

    /**
     * 在后台读取首次数据文件并完成初始化校验
     */
    private static class AsyncInitTask extends BaseAsyncTask<QNBleApi, String, Void, Void> {
        /**
         * Runs loadFirstDataFile for initSdk with isLocal set to false, then clears initCallback.
         */
        public AsyncInitTask(QNBleApi bleApi) {
            super(bleApi);
        }

        @Override
        protected void onPrepare(QNBleApi bleApi) {
        }

        @Override
        protected Void runInBackground(QNBleApi bleApi, String... firstDataFilePaths) {
            // Only the first path is used, and both file overloads of initSdk pass exactly one.
            String firstDataPath = firstDataFilePaths[0];
            // An empty path or a missing callback is only logged, so the initSdk caller hears
            // nothing in that case.
            if (TextUtils.isEmpty(firstDataPath) || null == bleApi.initCallback) {
                QNLogUtils.logAndWrite("QNAsyncTask", "doInBackground中数据异常:" + firstDataPath);
                return null;
            }
            // Passing false marks the file as caller-provided, so decodeFileData may go on to a
            // server request. That request also runs inside this call.
            bleApi.loadFirstDataFile(firstDataFilePaths[0], false, bleApi.initCallback);
            return null;
        }

        @Override
        protected void applyResult(QNBleApi bleApi, Void unused) {
            // Because the reference is cleared here, each later initSdk must set a new callback
            // before starting its task, and both file overloads do so.
            bleApi.initCallback = null;
        }
    }
}
