/*
 * Checks every PermissionsUtil helper against one rule, on a fresh Robolectric activity each time.
 * With its whole permission set granted, a helper returns true and requests nothing. Once one
 * permission of the set is denied, it returns false and requests the whole set with its own
 * request code. The grant case runs first because the null check on the last request would fail
 * once a request had been made.
 */
package com.example.uniplugin_barscan;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.function.Predicate;

@RunWith(RobolectricTestRunner.class)
public class PermissionsUtilTest {
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private void check(Predicate<Activity> helper, int code, String... set) {
        // A new activity per call means the request read at the end belongs to this helper alone,
        // never to one checked before it.
        Activity page = Robolectric.setupActivity(Activity.class);
        shadowOf(page.getApplication()).grantPermissions(set);
        assertTrue(helper.test(page));
        assertNull(shadowOf(page).getLastRequestedPermission());
        // Denying only the last permission is enough to break the all-granted case, yet the
        // asserts below expect the full set in the given order, since assertArrayEquals compares
        // position by position.
        shadowOf(page.getApplication()).denyPermissions(set[set.length - 1]);
        assertFalse(helper.test(page));
        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertArrayEquals(set, request.requestedPermissions);
        assertEquals(code, request.requestCode);
    }

    @Test
    public void eachHelperAnswersTrueWhenAllAreGrantedElseAsksWithItsOwnSetAndCode() {
        // getAllPermissions is expected to ask with request code 0, for the storage pair plus
        // READ_PHONE_STATE.
        check(PermissionsUtil::getAllPermissions, 0, READ, WRITE, PHONE);
        check(PermissionsUtil::verifyStoragePermissions, PermissionsUtil.REQUEST_EXTERNAL_STORAGE, READ, WRITE);
        check(PermissionsUtil::requestCameraPermission, PermissionsUtil.CAMERA_REQUEST_CODE, Manifest.permission.CAMERA);
        check(PermissionsUtil::requestCallPermission, PermissionsUtil.REQUEST_CALL_CODE,
                Manifest.permission.CALL_PHONE, Manifest.permission.SEND_SMS);
        check(PermissionsUtil::requestPhonePermission, PermissionsUtil.REQUEST_PHONENUM, PHONE);
    }
}
