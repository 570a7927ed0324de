package kd.bos.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job: platform version and whether a metadata version is older than it. */
class BOSRuntimeTest {

    @AfterEach
    void tearDown() {
        // The extension version is static state; resetting it keeps other tests on the plain
        // version.
        BOSRuntime.setExtendsVersion(0);
    }

    @Test
    void versionAndExpiryCheck() {
        assertEquals("1.1.634", BOSRuntime.getVersion());
        // older metadata (or none) has expired; the same version, with any suffix, has not
        assertTrue(BOSRuntime.checkBosVersionExpire(""));
        assertTrue(BOSRuntime.checkBosVersionExpire("1.1.633.99"));
        assertFalse(BOSRuntime.checkBosVersionExpire("1.1.634"));

        // a dynamic metadata version is appended to the platform version and takes part in the check
        BOSRuntime.setExtendsVersion(5);
        // 5 is appended as text, not added: "1.1.634" plus "5".
        assertEquals("1.1.6345", BOSRuntime.getVersion());
        assertTrue(BOSRuntime.checkBosVersionExpire("1.1.6344"));
        // Compared with 1.1.6345, so the same version with a ".1" suffix still counts as current.
        assertFalse(BOSRuntime.checkBosVersionExpire("1.1.6345.1"));
    }
}
