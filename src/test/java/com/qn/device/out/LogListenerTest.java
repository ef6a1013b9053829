/*
 * Checks that lines the SDK logs during a call reach the listener given to setLogListener, and
 * that setting null stops them without breaking the call. Both tests call connectDevice before
 * initSdk, so it is refused with ERROR_NOT_INIT_SDK and logs a line naming connectDevice.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qn.device.constant.CheckStatus;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class LogListenerTest extends ApiTestSupport {

    @Test
    public void logLinesOfACallReachTheAppsListener() {
        List<String> lines = new ArrayList<>();
        api.setLogListener(lines::add);

        api.connectDevice(new QNBleDevice(), null, callback);

        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), lastCode());
        assertTrue(lines.toString(), lines.stream().anyMatch(line -> line.contains("connectDevice还未初始化就调用了此方法")));
    }

    @Test
    public void aNullListenerHearsNothingAndNothingFails() {
        List<String> lines = new ArrayList<>();
        api.setLogListener(lines::add);
        // Null must drop the earlier listener, so the list stays empty.
        api.setLogListener(null);

        api.connectDevice(new QNBleDevice(), null, callback);

        assertEquals(CheckStatus.ERROR_NOT_INIT_SDK.getCode(), lastCode());
        assertTrue(lines.isEmpty());
    }
}
