package com.ixtenix.engine.compliance

import android.app.Application
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import com.ixtenix.felis.MainActivity
import com.unity3d.player.UnityPlayer
import java.util.Calendar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import start.LocalBackend
import start.await
import start.startProgram

@RunWith(RobolectricTestRunner::class)
class ComplianceBindingTest {

    @Test
    fun mainActivitysBindingAnswersTheEngineFromTheProgramsComplianceAndRelaysItsEventsWhileCreated() {
        // The compliance server evaluates the subject to the rest-of-world rules with an age limit of 13.
        val evaluation = """{"aR":"ROTW","cC":[{"id":"AGE_LIMIT_PASSED","eL":[{"id":"AGE","p":{"AGE_LIMIT":"13"}}]}]}"""
        val backend = LocalBackend("""{"gts":5}""", mapOf("/rest/compliance/v1/evaluate" to evaluation))
        // The device has an advertising id with ad tracking not limited (kept in its settings, as on Fire OS).
        val app = ApplicationProvider.getApplicationContext<Application>()
        Settings.Secure.putString(app.contentResolver, "advertising_id", "ad-id")
        Settings.Secure.putInt(app.contentResolver, "limit_ad_tracking", 0)
        UnityPlayer.messages.clear()
        val controller = startProgram(backend)
        val activity = controller.get() as MainActivity
        // The user gives a birth year over the age limit at the age gate.
        (AppComponent.instance as AppComponentImpl).complianceProvider.get().setRegulationId(1990)
        // The engine is ready and the start-up flow has ended: messages reach the engine.
        activity.readyToReceiveMessages()
        activity.getLoadingScreen().showPostLoadingDialog()
        val binding = activity.complianceBinding

        // The started compliance SDK answers for an adult subject under the rest-of-world rules.
        await("compliance") { binding.isCompliant("INTEREST_BASED_ADS", "AdMob").takeIf { it } }
        assertTrue(binding.isCompliant("SCREEN_RECORDING", ""))
        assertThrows(IllegalArgumentException::class.java) { binding.isCompliant("FACE_SCAN", "x") }
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, binding.getUserAge())
        assertEquals(0, binding.getUserGender())
        assertTrue(binding.isAgeGateProcessCompleted())

        val collected = { UnityPlayer.messages.toList().count { it.gameObject == "NativeInterface" && it.method == "_OnUserCompliancePreferencesCollected" } }
        binding.collectUserCompliancePreferences()
        await("the engine told") { collected().takeIf { it == 1 } }

        // Once the activity is destroyed the binding no longer listens.
        controller.pause().stop().destroy()
        binding.collectUserCompliancePreferences()
        ShadowLooper.idleMainLooper()
        assertEquals(1, collected())
        backend.server.shutdown()
    }
}
