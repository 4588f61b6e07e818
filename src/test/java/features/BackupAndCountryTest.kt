/*
 * Checks that TalkingBackupAgent, attached to the application context by reflection, registers one
 * backup helper per preferences definition. The FelisCore file gets a whole-file helper, and the
 * app's default preferences file gets a helper for selected keys only. SerializerOnlyComponent is
 * installed as AppComponent.component first, so the agent can reach its JSON serializer through
 * getPreferences.
 */
package features

import android.app.backup.BackupAgentHelper
import android.app.backup.SharedPreferencesBackupHelper
import android.content.Context
import android.content.ContextWrapper
import androidx.test.core.app.ApplicationProvider
import app.component2.AppComponent
import backup.SharedPreferencesPartBackupHelper
import com.ixtenix.felis.backup.TalkingBackupAgent
import com.squareup.moshi.Moshi
import injection.MoshiJsonSerializer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app component reduced to the JSON serializer, the only member the backup agent asks for. */
private class SerializerOnlyComponent : AppComponent() {
    /**
     * Built once and returned from getPreferences. It is a Moshi instance with no extra adapters
     * added.
     */
    private val serializer = MoshiJsonSerializer { Moshi.Builder().build() }
    override fun getPreferences() = serializer
    /**
     * Every other getter throws IllegalStateException through error, so any use beyond the
     * serializer fails the test at once.
     */
    override fun getAdConfig() = error("not used")
    override fun getConfig() = error("not used")
    override fun getApplicationScope() = error("not used")
    override fun getApplicationDispatcher() = error("not used")
    override fun getEnvironmentInfo() = error("not used")
    override fun getDefaultScope() = error("not used")
    override fun getDefaultDispatcher() = error("not used")
    override fun getIoScope() = error("not used")
    override fun getMainScope() = error("not used")
    override fun getMainDispatcher() = error("not used")
    override fun getSingleThreadDispatcher() = error("not used")
    override fun getSession() = error("not used")
}

@RunWith(RobolectricTestRunner::class)
class BackupAndCountryTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /** The helpers the agent registered, by key (read from the framework's dispatcher). */
    private fun BackupAgentHelper.helpers(): Map<String, Any> {
        // getDispatcher is called as a public method. mHelpers is then read from the dispatcher's
        // own class with its access check turned off.
        val dispatcher = BackupAgentHelper::class.java.getMethod("getDispatcher").invoke(this)
        val field = dispatcher.javaClass.getDeclaredField("mHelpers").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        return field.get(dispatcher) as Map<String, Any>
    }

    @Test
    fun backupAgentRegistersAHelperPerAssetDefinition() {
        AppComponent.component = SerializerOnlyComponent()
        val agent = TalkingBackupAgent()
        // attachBaseContext is protected, so it is invoked by reflection. This gives the agent the
        // application context as its base before onCreate runs, as the system would.
        ContextWrapper::class.java.getDeclaredMethod("attachBaseContext", Context::class.java)
            .apply { isAccessible = true }.invoke(agent, context)

        agent.onCreate()

        val helpers = agent.helpers()
        // Each key is a preferences file name followed by _backupKey. The default file is named
        // packageName_preferences.
        assertEquals(setOf("FelisCore_backupKey", "${context.packageName}_preferences_backupKey"), helpers.keys)
        // a whole preferences file, and only the selected keys of another
        assertTrue(helpers["FelisCore_backupKey"] is SharedPreferencesBackupHelper)
        assertTrue(helpers["${context.packageName}_preferences_backupKey"] is SharedPreferencesPartBackupHelper)
    }
}
