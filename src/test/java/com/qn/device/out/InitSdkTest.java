/*
 * Checks how initSdk refuses a data file: through the path overload, whose code comes from a
 * background task; through the content overload, which answers on the calling thread; and through
 * a URI that is not a file. After each refusal, assertNotReady proves the api stays unusable by
 * asking for discovery. Packed content comes from YLPacker and is bound to a package that never
 * matches the app's. The last test sets models directly and reads, through convertData, which
 * items each model shows.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;

import com.dravanex.scale.model.BleScaleData;
import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;
import com.yl.pack.YLPacker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * initSdk as an app calls it. Every file here fails the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class InitSdkTest {
    private static final String APP_ID = "app1";
    /**
     * Package written into packed files; it is never the test app's.
     */
    private static final String ELSEWHERE = "com.example.other";

    @Test
    public void missingOrBlankFileIsABadAddress() throws Exception {
        QNBleApi api = TestSupport.newApi();
        // A path to a file that does not exist.
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(),
                initWithPath(api, new File(TestSupport.app().getFilesDir(), "absent.qn").getAbsolutePath()));
        assertNotReady(api);

        api = TestSupport.newApi();
        // A file holding only whitespace is refused with the same code as a missing one.
        assertEquals(CheckStatus.ERROR_FIRST_DATA_FILE_URI.getCode(), initWithPath(api, write("\n  \n\n")));
        assertNotReady(api);
    }

    @Test
    public void contentThatFailsTheCheckIsRefused() throws Exception {
        // Not packed.
        assertEquals(CheckStatus.ERROR_INIT_FILE.getCode(), initWithContent("{\"appId\":\"" + APP_ID + "\"}"));
        // Packed for another appId.
        assertEquals(CheckStatus.ERROR_INVALIDATE_APP_ID.getCode(), initWithContent(packed("other")));
        // The app's package is not in the list.
        assertEquals(CheckStatus.ERROR_PACKAGE_NAME.getCode(), initWithContent(packed(APP_ID)));
        // Only a name in the list matches exactly, not one that holds the app's package.
        assertEquals(CheckStatus.ERROR_PACKAGE_NAME.getCode(), initWithContent(packed(APP_ID, appPackage() + ".other")));
    }

    @Test
    public void packedFileForAnotherPackageIsRefusedInTheBackground() throws Exception {
        QNBleApi api = TestSupport.newApi();
        assertEquals(CheckStatus.ERROR_PACKAGE_NAME.getCode(), initWithPath(api, write(packed(APP_ID))));
        assertNotReady(api);
    }

    @Test
    public void uriThatIsNotAFileIsIllegal() {
        QNBleApi api = TestSupport.newApi();
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk(APP_ID, URI.create("content://" + appPackage() + "/first.qn"), results);
        assertEquals(Arrays.asList(CheckStatus.ERROR_ILLEGAL_ARGUMENT.getCode()), results.codes);
        assertNotReady(api);
    }

    @Test
    public void modelSettingsDecideShownItems() {
        // 0001 lists showItems 3 and 5, 0002 lists none, and 00FF is not in the settings at all.
        QNBleApi api = TestSupport.readyApi("[{\"modelId\":\"0001\",\"showItems\":[3,5]},{\"modelId\":\"0002\"}]");
        QNUser user = api.buildUser("u1", 175, "male", new Date(System.currentTimeMillis() - 30L * 365 * 86400000L),
                0, UserShape.SHAPE_NONE, UserGoal.GOAL_NONE, new TestSupport.Results());
        BleScaleData data = new BleScaleData();
        data.setWeight(70);
        data.setMeasureTime(new Date());

        // Items 1 and 2 come back for every listed model; showItems adds 3 and 5 for 0001, while
        // 0002, with no list, shows only those two.
        assertEquals(Arrays.asList(1, 2, 3, 5), shownTypes(api, "0001", data, user));
        assertEquals(Arrays.asList(1, 2), shownTypes(api, "0002", data, user));
        // A model the settings do not list shows the default items.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15), shownTypes(api, "00FF", data, user));
    }

    private static List<Integer> shownTypes(QNBleApi api, String modelId, BleScaleData data, QNUser user) {
        // Every call uses the same MAC, so only the model decides the items.
        QNBleDevice device = api.buildFlutterDevice(modelId, "AA:BB:CC:DD:EE:01");
        List<Integer> types = new ArrayList<>();
        for (QNScaleItemData item : new QNScaleData().convertData(device, data, user).getAllItem()) {
            types.add(item.getType());
        }
        return types;
    }

    private static String appPackage() {
        return TestSupport.app().getPackageName();
    }

    /** Bound to another package, so no caller's appId makes it pass. */
    private static String packed(String appId) {
        return packed(appId, ELSEWHERE);
    }

    private static String packed(String appId, String packages) {
        // packageNameArray is written as one string holding the given packages.
        return YLPacker.pack("{\"appId\":\"" + appId + "\",\"packageNameArray\":\"" + packages
                + "\",\"serverType\":1,\"models\":[]}");
    }

    private static String write(String content) throws Exception {
        // A fresh temp file in the app's files directory, so each call gets its own path.
        File file = File.createTempFile("first", ".qn", TestSupport.app().getFilesDir());
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file.getAbsolutePath();
    }

    /** Through the path overload, whose callback comes from the background task. */
    private static int initWithPath(QNBleApi api, String path) throws InterruptedException {
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk(APP_ID, path, results);
        // await returns once the background callback has delivered its code; only the first code
        // is read.
        results.await();
        return results.codes.get(0);
    }

    /** Through the content overload, on a fresh api; the SDK stays unusable afterwards. */
    private static int initWithContent(String content) {
        QNBleApi api = TestSupport.newApi();
        TestSupport.Results results = new TestSupport.Results();
        api.initSdk(APP_ID, content, false, results);
        // Exactly one code, already present when initSdk returns.
        assertEquals(1, results.codes.size());
        assertNotReady(api);
        return results.last();
    }

    /** A call that needs the SDK ready refuses. */
    private static void assertNotReady(QNBleApi api) {
        TestSupport.Results results = new TestSupport.Results();
        // Discovery needs a ready SDK, so it reports ERROR_NOT_INIT_SDK after any refused init.
        api.startBleDeviceDiscovery(results);
        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), results.last());
    }
}
