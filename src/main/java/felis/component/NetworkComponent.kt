/*
 * Declares the networking dependencies that other code reads from one object: the base URL
 * provider, the common and web query parameter sources, and the connectivity observer, all as
 * read-only properties.
 */
package felis.component

import app.discovery.BaseUrlProvider
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import networking2.QueryParamsSource

/**
 * Networking dependencies grouped together; ServiceLocator.networkComponent obtains an instance
 * through bannerProvider.
 */
interface NetworkComponent {

    val serviceDiscovery: BaseUrlProvider

    val commonQueryParamsProvider: CommonQueryParamsProvider

    val webQueryParamsProvider: QueryParamsSource

    val connectivityObserver: ConnectivityObserver
}
