package com.raldeto.ufs

import org.robolectric.RuntimeEnvironment
import com.raldeto.ufs.lib.utils.SpUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SpUtilsTest {
    @Test
    fun privacyConsentIsStoredAndAbsentKeysReadAsDefaults() {
        SpUtils.init(RuntimeEnvironment.getApplication())
        assertFalse(SpUtils.getBoolean("UFS_PRIVACY", false))
        assertEquals(-1, SpUtils.getInt("missing"))
        SpUtils.putBoolean("UFS_PRIVACY", true)
        assertTrue(SpUtils.getBoolean("UFS_PRIVACY", false))
    }
}
