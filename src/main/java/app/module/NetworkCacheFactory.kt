/*
 * Assembles the storage cache from a cache directory, the stored metadata and a scope from the
 * storage scope factory, and fetches each of them anew on every get call.
 */
package app.module

import cache.StorageCacheMetadata
import app.component2.StorageCacheMetadataFactory as StorageMetadataProvider
import com.ixtenix.felis.core.networking.cache.StorageCacheImpl
import dagger.internal.DoubleCheck
import dagger.internal.Factory
import javax.inject.Provider
import java.io.File

internal class NetworkCacheFactory(
    @JvmField val cacheDirProvider: Provider<File>,
    @JvmField val metadataProvider: StorageMetadataProvider,
    @JvmField val storageScopeProvider: StorageScopeFactory
) : Factory<StorageCacheImpl> {

    override fun get(): StorageCacheImpl {
        // DoubleCheck.lazy holds off calling the directory provider until the cache first reads
        // the value, then reuses that one File.
        val storageCacheDir = DoubleCheck.lazy(cacheDirProvider)
        val storageMetadata = metadataProvider.get() as StorageCacheMetadata
        val storageScope = storageScopeProvider.get()

        return StorageCacheImpl(
            storageCacheDir,
            storageMetadata,
            storageScope
        )
    }
}
