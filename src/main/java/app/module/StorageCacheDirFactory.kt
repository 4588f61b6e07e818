/*
 * Resolves the storageCache folder under the internal storage path; mkdir creates only that last
 * folder and leaves an existing one as it is.
 */
package app.module

import app.device.EnvironmentInfo
import dagger.internal.Factory
import java.io.File

class StorageCacheDirFactory(@JvmField val environmentInfoProvider: EnvironmentInfoFactory) : Factory<File> {

    override fun get(): File {
        return File((environmentInfoProvider.get() as EnvironmentInfo).internalStoragePath, "storageCache").apply { mkdir() }
    }
}
