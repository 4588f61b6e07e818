/*
 * Yields one of several unrelated values or side effects, chosen by kind, and each branch casts
 * target to the type it needs. Some branches send engine messages and return Unit. Others build
 * shared preferences, a UserStateFactory, a UriMatcher or a reflective Method. Any kind outside 0
 * to 8 reads the cache metadata file into a map. That read skips the version, gives an empty map
 * when the file is absent, lets a later entry replace an earlier one with the same id, and throws
 * EOFException on a truncated file.
 */
package app.callbacks2

import android.content.Context
import android.content.UriMatcher
import androidx.fragment.app.FragmentActivity as p_2
import app.ads.inventory.AdInventoryImpl
import app.component2.AppComponent
import app.inventory.ads.FelisInventoryBinding as AdsInventoryBinding
import app.network.UserStateFactory
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import com.ixtenix.felis.MainActivity
import com.ixtenix.felis.core.info.CommonDataContentProvider
import cache.StorageCacheMetadata
import app.compliance.core.AppLogger as j_2
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.File
import java.io.FileInputStream
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap

class MultiActionSupplier(
    val kind: Int,
    val target: Any?,
) : Function0<Any?> {
    override fun invoke(): Any? {
        return when (kind) {
            // The bare cast smart-casts target for the call that follows.
            0 -> { target as MainActivity; target.engineMessenger.sendMessage("NativeInterface", "_NativeDialogCancelled", ""); Unit }
            // Returns Unit after resuming, or null when no ad controller is set.
            1 -> { val a = target as AdInventoryImpl; a.adController?.let { it.resume(); Unit } }
            2 -> { (target as Context).getSharedPreferences("FelisRemoteConfigMetaData", Context.MODE_PRIVATE) }
            3 -> { val activity = target as p_2; UserStateFactory(AppComponent.getInstance(), activity) }
            4 -> { (target as AdsInventoryBinding).engineMessenger.sendMessage("NativeInterface", "_OnOfflineBannerAdClicked", ""); Unit }
            5 -> { val provider = target as CommonDataContentProvider; val authority = CommonDataContentProvider.Authority.getAuthority(provider.context!!.packageName); UriMatcher(UriMatcher.NO_MATCH).apply { addURI(authority, "data", 1); addURI(authority, "data/#", 2) } }
            6 -> {
                // Yields the Method, or null when the Huawei class or method cannot be found. The
                // failure is logged only when j_2.enabled is set.
                runCatching { Class.forName("com.huawei.hms.ads.identifier.AdvertisingIdClient").getMethod("getAdvertisingIdInfo", Context::class.java) }.apply {
                    exceptionOrNull()?.let {
                        val message = "Can't load Huawei advertising id implementation: ${it.message}"
                        if (j_2.enabled) {
                            val fileLogger = j_2.fileLogger
                            fileLogger.log(message)
                        }
                    }
                }.getOrNull()
            }
            7 -> { (target as SharedPreferencesDataProvider).appContext.getSharedPreferences("O7CompliancePrivateHiddenPreferences", Context.MODE_PRIVATE) }
            // Returns Unit when the callback ran and null when there was none. The callback's own
            // result is discarded.
            8 -> { val callback = target as (() -> Any?)?; if (callback != null) { callback.invoke(); Unit } else null }
            // Metadata layout: a version short, an entry count, then per entry an id followed by its header pairs
            else -> { val provider = target as StorageCacheMetadata; val data = ConcurrentHashMap<String, Map<String, String>>(); val cacheSetups = HashMap<String, Map<String, String>>(); if (File(provider.dir.get(), "StorageCacheMetadata").exists()) { DataInputStream(BufferedInputStream(FileInputStream(File(provider.dir.get(), "StorageCacheMetadata")))).use { inputStream -> inputStream.readShort(); repeat(inputStream.readInt()) { val id = inputStream.readUTF(); val headers = HashMap<String, String>(); repeat(inputStream.readInt()) { headers[inputStream.readUTF()] = inputStream.readUTF() }; cacheSetups[id] = headers } }; data.putAll(cacheSetups) }; data }
        }
    }
}
