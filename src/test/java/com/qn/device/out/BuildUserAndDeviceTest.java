/*
 * Checks the user and device factories on api: buildUser copies its arguments or refuses bad input
 * one check at a time, and the buildDevice family builds a device only when its model id is in the
 * list passed to acceptConfig. Each call reports a status to callback, read back with lastCode().
 * A refusal also returns null, and assertRefused checks both. The model list must be accepted
 * before building, because the built device takes its model fields from that list.
 */
package com.qn.device.out;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.qn.device.constant.CheckStatus;
import com.qn.device.constant.UserGoal;
import com.qn.device.constant.UserShape;

import org.junit.Test;

import java.util.Date;

public class BuildUserAndDeviceTest extends ApiTestSupport {

    private static final String MAC = "AA:BB:CC:DD:EE:01";
    /**
     * A fixed instant after the epoch and before now, so it passes the birthday check.
     */
    private static final Date BIRTHDAY = new Date(631152000000L);
    /**
     * Now plus 800 days (800 × 24 × 3600 × 1000 = 69,120,000,000 ms), a birthday in the future
     * that buildUser refuses with ERROR_USER_BIRTHDAY.
     */
    private static final Date FUTURE = new Date(System.currentTimeMillis() + 800L * 24 * 3600 * 1000);

    /**
     * Taken from the default adapter with MAC, so each device built from it must report MAC back.
     */
    private final BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);

    /**
     * A refusal must give both a null result and the given status as the last reported code;
     * checking only one would let through a factory that reports an error yet still returns an
     * object.
     */
    private void assertRefused(CheckStatus status, Object user) {
        assertNull(user);
        assertEquals(status.getCode(), lastCode());
    }

    /**
     * Id "u1", height 170 and GOAL_NONE are fixed, so each refusal case differs only in the
     * arguments that are passed in.
     */
    private QNUser user(String gender, Date birthday, int level, UserShape shape, double clothes, int index, int secret) {
        return api.buildUser("u1", 170, gender, birthday, level, shape, UserGoal.GOAL_NONE, clothes, index, secret, callback);
    }

    @Test
    public void buildUserGivesTheUserWithItsFields() {
        // Without an accepted config, buildUser refuses with ERROR_NOT_INIT_SDK, as the next test
        // shows.
        acceptConfig();
        QNUser user = api.buildUser("u1", 172, "female", BIRTHDAY, 1, UserShape.SHAPE_SLIM, UserGoal.GOAL_GAIN_MUSCLE,
                0.5, 3, 1234, callback);

        assertEquals(CheckStatus.OK.getCode(), lastCode());
        assertEquals("u1", user.getUserId());
        assertEquals(172, user.getHeight());
        assertEquals("female", user.getGender());
        assertEquals(BIRTHDAY, user.getBirthDay());
        assertEquals(1, user.getAthleteType());
        assertEquals(UserShape.SHAPE_SLIM, user.getUserShape());
        assertEquals(UserGoal.GOAL_GAIN_MUSCLE, user.getUserGoal());
        // A delta of 0 means the clothes weight must come back as exactly 0.5.
        assertEquals(0.5, user.getClothesWeight(), 0);
        assertEquals(3, user.getIndex());
        assertEquals(1234, user.getSecret());
    }

    @Test
    public void buildUserRejectsInTheOrderItChecks() {
        // Each call fixes the field the one before it was refused for, which proves the order of
        // the checks: SDK state, gender ("Male" fails, "male" passes), birthday, athlete type (2
        // fails, 0 passes), shape against goal, then the three numbers.
        assertRefused(CheckStatus.ERROR_NOT_INIT_SDK, user("Male", FUTURE, 2, UserShape.SHAPE_SLIM, -1, -1, -1));
        acceptConfig();
        assertRefused(CheckStatus.ERROR_USER_GENDER, user("Male", FUTURE, 2, UserShape.SHAPE_SLIM, -1, -1, -1));
        assertRefused(CheckStatus.ERROR_USER_BIRTHDAY, user("male", FUTURE, 2, UserShape.SHAPE_SLIM, -1, -1, -1));
        assertRefused(CheckStatus.ERROR_USER_ATHLETE_TYPE, user("male", BIRTHDAY, 2, UserShape.SHAPE_SLIM, -1, -1, -1));
        // SHAPE_SLIM with GOAL_NONE is refused here, and SHAPE_NONE gets past this check below.
        assertRefused(CheckStatus.ERROR_USER_SHAPE_GOAL_TYPE, user("male", BIRTHDAY, 0, UserShape.SHAPE_SLIM, -1, -1, -1));
        // A negative clothes weight, index or secret alone gives ERROR_ILLEGAL_ARGUMENT; the other
        // two are 0 so that each case tests a single field.
        assertRefused(CheckStatus.ERROR_ILLEGAL_ARGUMENT, user("male", BIRTHDAY, 0, UserShape.SHAPE_NONE, -1, 0, 0));
        assertRefused(CheckStatus.ERROR_ILLEGAL_ARGUMENT, user("male", BIRTHDAY, 0, UserShape.SHAPE_NONE, 0, -1, 0));
        assertRefused(CheckStatus.ERROR_ILLEGAL_ARGUMENT, user("male", BIRTHDAY, 0, UserShape.SHAPE_NONE, 0, 0, -1));
    }

    @Test
    public void buildDeviceTakesTypeFromTheAdvertisementAndTheRestFromTheList() {
        // The extra key/value strings set the default algorithm to 4 and turn on Wi-Fi support for
        // M1.
        acceptConfig(model("M1", 100, "\"defaultAlgorithm\":4", "\"supportWifi\":true"));
        // The advertisement says type 140 while the list entry says 100; the asserts show that the
        // type comes from the advertisement and the category comes from the list.
        QNBleDevice built = api.buildDevice(device, -60, advertisement(140, "M1"), callback);

        assertEquals(MAC, built.getMac());
        assertEquals("M1", built.getModeId());
        assertEquals(140, built.getDeviceType());
        assertEquals(100, built.getScaleCategory());
        assertEquals(4, built.getDefaultAlgorithm());
        assertTrue(built.isSupportWifi());
        // vaScale was not set on the model, so it stays false.
        assertFalse(built.isVaScale());
    }

    @Test
    public void buildDeviceRefusesAnUnlistedModelAndForeignData() {
        acceptConfig(model("M1", 100));
        // A record for a listed model with two bytes overwritten, so it differs from a valid
        // record only in that data.
        byte[] otherCompany = advertisement(100, "M1");
        otherCompany[2] = 0x4C;
        otherCompany[3] = 0x00;

        // ZZ is not in the list; both records must be refused with ERROR_ILLEGAL_ARGUMENT.
        for (byte[] record : new byte[][]{advertisement(100, "ZZ"), otherCompany}) {
            // Cleared before each call, so the code that is checked belongs to that call.
            codes.clear();
            assertRefused(CheckStatus.ERROR_ILLEGAL_ARGUMENT, api.buildDevice(device, -60, record, callback));
        }
    }

    @Test
    public void buildFlutterDeviceTakesAllFromTheList() {
        acceptConfig(model("M1", 120, "\"oneToOne\":true"));
        // Built from a model id and a MAC with no advertisement; type 120 and oneToOne come from
        // the list entry.
        QNBleDevice built = api.buildFlutterDevice("M1", MAC);

        assertEquals(MAC, built.getMac());
        assertEquals(120, built.getDeviceType());
        assertTrue(built.getOneToOne());
        // An id that is not in the list gives null; no callback is passed, so there is no code to
        // check.
        assertNull(api.buildFlutterDevice("ZZ", MAC));
    }

    @Test
    public void buildBroadcastDeviceTakesTypes120And121Only() {
        // W1 is listed, so its later refusal is about its type 100 and not about an unknown model.
        acceptConfig(model("B0", 120), model("B1", 121), model("W1", 100));

        assertEquals(MAC, api.buildBroadcastDevice(device, -60, advertisement(120, "B0"), callback).getMac());
        assertEquals(121, api.buildBroadcastDevice(device, -60, advertisement(121, "B1"), callback).getDeviceType());
        assertEquals(CheckStatus.OK.getCode(), lastCode());
        assertRefused(CheckStatus.ERROR_DEVICE_TYPE, api.buildBroadcastDevice(device, -60, advertisement(100, "W1"), callback));
    }

    @Test
    public void buildKitchenDeviceTellsAFoodieScaleFromAnotherKitchenScale() {
        // Type 123 is reported as foodie and 101 as a plain kitchen scale; the listed type-100 W1
        // is refused with ERROR_DEVICE_TYPE.
        acceptConfig(model("K3", 123), model("K1", 101), model("W1", 100));

        QNBleKitchenDevice foodie = api.buildKitchenDevice(device, -60, advertisement(123, "K3"), callback);
        assertTrue(foodie.isFoodie());
        assertEquals(MAC, foodie.getMac());
        QNBleKitchenDevice kitchen = api.buildKitchenDevice(device, -60, advertisement(101, "K1"), callback);
        assertFalse(kitchen.isFoodie());
        assertEquals(101, kitchen.getDeviceType());
        assertEquals(CheckStatus.OK.getCode(), lastCode());
        assertRefused(CheckStatus.ERROR_DEVICE_TYPE, api.buildKitchenDevice(device, -60, advertisement(100, "W1"), callback));
    }
}
