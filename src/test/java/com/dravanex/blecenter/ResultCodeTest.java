/*
 * Checks the rules shared by the library's result types: only the success constant reports
 * success, responses match by code, and GATT status codes map to readable names.
 */
package com.dravanex.blecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravanex.blecenter.constant.ErrorEnum;
import com.dravanex.blecenter.constant.GattError;
import com.dravanex.blecenter.exception.LibBleResponse;
import com.dravanex.blecenter.exception.LibCommonResponse;
import com.dravanex.blecenter.exception.LibProtocolResponse;
import com.dravanex.blecenter.exception.LibResponse;
import com.dravanex.blecenter.exception.LibUserResponse;
import com.dravanex.blecenter.feature.TaskResponseCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Success is code 0 alone, and responses match by code.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCodeTest {

    @Test
    public void successIsCodeZeroAlone() {
        assertTrue(LibCommonResponse.SUCCESS.isSuccess());
        // The BLE, protocol and user response enums are gathered into one LibResponse list so that
        // a single loop checks that none of them reports success, and toString names any failing
        // constant.
        List<LibResponse> failures = new ArrayList<>();
        failures.addAll(Arrays.asList(LibBleResponse.values()));
        failures.addAll(Arrays.asList(LibProtocolResponse.values()));
        failures.addAll(Arrays.asList(LibUserResponse.values()));
        for (LibResponse failure : failures) {
            assertFalse(failure.toString(), failure.isSuccess());
        }
        // For ErrorEnum and TaskResponseCode, isSuccess must be true for exactly one constant, the
        // success one, and false for every other.
        for (ErrorEnum error : ErrorEnum.values()) {
            assertEquals(error == ErrorEnum.Success, error.isSuccess());
        }
        for (TaskResponseCode code : TaskResponseCode.values()) {
            assertEquals(code == TaskResponseCode.SUCCESS, code.isSuccess());
        }
    }

    @Test
    public void responsesMatchByCode() {
        // A constant matches itself but not another constant of its own enum, a constant of a
        // different enum, or SUCCESS.
        assertTrue(LibBleResponse.DEVICE_NOT_CONNECT.match(LibBleResponse.DEVICE_NOT_CONNECT));
        assertFalse(LibBleResponse.DEVICE_NOT_CONNECT.match(LibBleResponse.REPEAT_DEVICE_CONNECT));
        assertFalse(LibUserResponse.REGISTER_USER_FAIL.match(LibProtocolResponse.PAIR_NET_FAIL_START_ERROR));
        assertFalse(LibCommonResponse.SUCCESS.match(LibBleResponse.DEVICE_NOT_CONNECT));
    }

    @Test
    public void gattStatusesAreNamed() {
        // 0x85 and 0x08 have fixed names; 0x99 has none, so the test only asks that the returned
        // text begins with UNKNOWN.
        assertEquals("GATT ERROR", GattError.parseConnectionError(0x85));
        assertEquals("GATT CONN TIMEOUT", GattError.parseConnectionError(0x08));
        assertTrue(GattError.parseConnectionError(0x99).startsWith("UNKNOWN"));
    }
}
