/*
 * Checks PermissionHelper.isPermissionGranted. The result is taken from the first position where
 * the permission appears in the asked array, and the answer is false when the permission is absent
 * or both arrays are empty.
 */
package com.fenvivik.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;

import org.junit.Test;

public class PermissionHelperTest {

    /**
     * Both are compile-time int constants, so plain JUnit can run this test without Robolectric.
     */
    private static final int GRANTED = PackageManager.PERMISSION_GRANTED, DENIED = PackageManager.PERMISSION_DENIED;

    @Test
    public void onlyTheFirstEntryOfThePermissionDecides() {
        String[] asked = {"A", "B", "B"};
        // "B" first appears at index 1, so GRANTED decides and the later DENIED is ignored.
        assertTrue(PermissionHelper.isPermissionGranted(asked, new int[]{DENIED, GRANTED, DENIED}, "B"));
        assertFalse(PermissionHelper.isPermissionGranted(asked, new int[]{GRANTED, DENIED, GRANTED}, "B"));
        assertFalse(PermissionHelper.isPermissionGranted(asked, new int[]{GRANTED, GRANTED, GRANTED}, "C"));
        assertFalse(PermissionHelper.isPermissionGranted(new String[0], new int[0], "A"));
    }
}
