package com.ixtenix.engine.compliance

import android.app.Application
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import app.component2.AppComponentImpl
import app.compliance3.ComplianceBindingFactory
import app.consent.startCompliance
import app.di3.ActivityProvider
import app.engine.EngineMessenger
import app.module.AppModule
import dagger.internal.InstanceFactory
import java.util.Calendar
import felis.component.ServiceLocator
import javax.inject.Provider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ComplianceBindingTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun theFactoryBindingAnswersTheEngineFromTheProgramsComplianceAndRelaysItsEventsWhileCreated() {
        val component = AppComponentImpl(AppModule(), app, app)
        AppComponent.component = component
        ServiceLocator.component = component
        startCompliance(app, component.complianceProvider.get())
        val messages = mutableListOf<String>()
        val messenger = object : EngineMessenger {
            override fun sendMessage(objectName: String, methodName: String, data: String) {
                messages += "$objectName.$methodName($data)"
            }
            override fun onEngineReady() = Unit
            override fun onLifecycleReady() = Unit
        }
        val controller = Robolectric.buildActivity(FragmentActivity::class.java)
        val activity = controller.get()
        // As MainActivityComponent builds it: the activity, its lifecycle and the engine messenger.
        val binding = ComplianceBindingFactory(
            ActivityProvider(InstanceFactory.create(activity)), InstanceFactory.create(activity), Provider { messenger }
        ).get() as ComplianceBinding
        controller.setup()

        // The started compliance SDK answers for an adult subject under the rest-of-world rules.
        assertTrue(binding.isCompliant("INTEREST_BASED_ADS", "AdMob"))
        assertTrue(binding.isCompliant("SCREEN_RECORDING", ""))
        assertThrows(IllegalArgumentException::class.java) { binding.isCompliant("FACE_SCAN", "x") }
        assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1990, binding.getUserAge())
        assertEquals(0, binding.getUserGender())
        assertTrue(binding.isAgeGateProcessCompleted())

        binding.collectUserCompliancePreferences()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("NativeInterface._OnUserCompliancePreferencesCollected()"), messages)

        // Once the activity is destroyed the binding no longer listens.
        controller.pause().stop().destroy()
        binding.collectUserCompliancePreferences()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, messages.size)
    }
}
