/*
 * Runs the initSdk overloads (file path, URI and inline content) and FileDataParser. @Before makes
 * AsyncTask work run inline and writes an existing file that initSdk reports as ERROR_INIT_FILE,
 * so each bad input is seen to get its own code. Path and URI reads report only after idle() has
 * run, while the content form reports before it returns. The last test calls the parser directly
 * and checks every field it reads.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import com.qn.device.bean.FileData;
import com.qn.device.constant.CheckStatus;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;

import sdk.core.internal.util.FileDataParser;

public class InitSdkTest extends ApiTestSupport {

    private File file;

    @Before
    public void writeFile() throws Exception {
        // Inline execution, so the file read that initSdk starts is done when idle() returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        file = new File(app.getFilesDir(), "config.qn");
        // Text that makes initSdk report ERROR_INIT_FILE, so the read and parse steps both run.
        Files.write(file.toPath(), "not a config the maker made\n".getBytes());
    }

    @Test
    public void anExistingFileEndsInInitFileOnceTheTaskRan() {
        api.initSdk("app", file.getPath(), callback);
        idle();

        // Exactly one code is reported, and sdkReady stays false after the failed init.
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_INIT_FILE)), codes);
        assertFalse(QNBleApi.sdkReady);
    }

    @Test
    public void pathFormRefusesMissingFileNoBleAndNullAppId() throws Exception {
        // A missing file and an empty file both give ERROR_FIRST_DATA_FILE_URI.
        api.initSdk("app", new File(app.getFilesDir(), "none").getPath(), callback);
        idle();
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), lastCode());
        Files.write(file.toPath(), new byte[0]);
        api.initSdk("app", file.getPath(), callback);
        idle();
        assertEquals(code(CheckStatus.ERROR_FIRST_DATA_FILE_URI), lastCode());
        // A null app id is refused with no idle() needed.
        api.initSdk(null, file.getPath(), callback);
        assertEquals(code(CheckStatus.ERROR_INVALIDATE_APP_ID), lastCode());
        // With the LE feature turned off, the result is ERROR_BLUETOOTH_UNSUPPORTED.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
        api.initSdk("app", file.getPath(), callback);
        idle();
        assertEquals(code(CheckStatus.ERROR_BLUETOOTH_UNSUPPORTED), lastCode());
        // Four calls give four codes: each call reports exactly once.
        assertEquals(4, codes.size());
    }

    @Test
    public void uriFormReadsFileUrisAndRefusesOthers() {
        // A file: URI reads the same file, while an http URI is refused with
        // ERROR_ILLEGAL_ARGUMENT.
        api.initSdk("app", file.toURI(), callback);
        idle();
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), lastCode());
        api.initSdk("app", URI.create("http://localhost/config.qn"), callback);
        idle();
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_INIT_FILE), code(CheckStatus.ERROR_ILLEGAL_ARGUMENT)), codes);
    }

    @Test
    public void contentFormReportsBeforeReturning() {
        // The code is already there right after the call, without idle(); an empty content string
        // is refused with ERROR_ILLEGAL_ARGUMENT.
        api.initSdk("app", "any content", false, callback);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), lastCode());
        api.initSdk("app", "", false, callback);
        assertEquals(Arrays.asList(code(CheckStatus.ERROR_INIT_FILE), code(CheckStatus.ERROR_ILLEGAL_ARGUMENT)), codes);
    }

    @Test
    public void notificationInfoEchoesLastStatusUntilReady() {
        api.initSdk("app", "any content", false, callback);
        // Until a config is accepted, setNotificationInfo repeats the failed status; after that,
        // it reports 0.
        api.setNotificationInfo("t", "c", callback);
        assertEquals(code(CheckStatus.ERROR_INIT_FILE), lastCode());
        acceptConfig();
        api.setNotificationInfo("t", "c", callback);
        assertEquals(0, lastCode());
    }

    @Test
    public void parserRejectsNullAndMalformedAndReadsEveryField() {
        // Null, a truncated document, and one with only an empty models list each give null.
        assertNull(FileDataParser.parse(null));
        assertNull(FileDataParser.parse("{appId:"));
        assertNull(FileDataParser.parse("{'models':[]}"));
        // Keys and strings in single quotes are accepted.
        FileData d = FileDataParser.parse("{'appId':'a1','updateTimeStamp':12345678901,'packageNameArray':'p.a,p.b',"
                + "'serverType':1,'fmf':3,'supportPhysiqueCalculation':true,'models':[{'modelId':'M7','deviceType':140,"
                + "'scaleCategory':127,'defaultAlgorithm':4,'oneToOne':true,'lockFat':true,'supportWifi':true,"
                + "'supportReadDeviceInfo':true,'supportEightElectrodes':true,'vaScale':true,'thirdPartyScale':true,"
                + "'supportBow':true,'supportReadSN':true}]}");
        // One assert covers every top-level field; 12345678901 is above the int maximum of
        // 2147483647, so it survives only when read as a long.
        assertEquals("a1 12345678901 p.a,p.b 1 3 true 1", d.getAppId() + " " + d.getUpdateTimeStamp() + " "
                + d.getPackageNameArray() + " " + d.getServerType() + " " + d.getFmf() + " "
                + d.isSupportPhysiqueCalculation() + " " + d.getModels().size());
        FileData.Model m = d.getModels().get(0);
        // The numeric model fields, followed by all nine flags, each set to true.
        assertEquals("M7 140 127 4", m.modelId + " " + m.deviceType + " " + m.scaleCategory + " " + m.defaultAlgorithm);
        assertTrue(m.oneToOne && m.lockFat && m.supportWifi && m.supportReadDeviceInfo && m.supportEightElectrodes
                && m.vaScale && m.thirdPartyScale && m.supportBow && m.supportReadSN);
    }

    private static int code(CheckStatus status) {
        return status.getCode();
    }
}
