/*
 * Starts MainActivity through the launcher intent and checks its JavaScript bridge against the
 * AppsFlyer SDK: the id it reports equals the SDK's own non-empty id, and a customer user id it
 * receives reaches the SDK's properties.
 */
package com.ic.app

import androidx.test.core.app.ApplicationProvider
import com.appsflyer.AppsFlyerLib
import com.appsflyer.AppsFlyerProperties
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** App start as Android runs it, with an AppsFlyer key set (src/test/res/values-mcc999). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "mcc999")
class AppTest {
    @Test fun appsFlyerStartsAndTheBridgeReachesIt() {
        val js = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).create().get().agentWebManager!!.getJSInterface()!!
        val uid = AppsFlyerLib.getInstance().getAppsFlyerUID(ApplicationProvider.getApplicationContext())
        assertFalse(uid.isNullOrEmpty())
        assertEquals(uid, js.getAppsFlyerUID())
        // Surrounding spaces are dropped before the id is stored, so " u1 " becomes "u1".
        js.setCustomerUserId(" u1 ")
        assertEquals("u1", AppsFlyerProperties.getInstance().getString(AppsFlyerProperties.APP_USER_ID))
    }
}
