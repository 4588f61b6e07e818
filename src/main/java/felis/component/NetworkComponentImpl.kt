/*
 * Plain holder implementing NetworkComponent by taking every dependency through its constructor.
 * Besides the four interface properties it exposes signatureProvider and externalNetworkingService
 * as extra public values, reachable only when callers hold the concrete type.
 */
package felis.component

import app.discovery.BaseUrlProvider
import app.signature.SignatureProvider
import com.ixtenix.felis.core.networking.CommonQueryParamsProvider
import com.ixtenix.felis.core.networking.NetworkingClient
import com.ixtenix.felis.core.networking.connectivity.ConnectivityObserver
import networking2.QueryParamsSource

class NetworkComponentImpl(
    val signatureProvider: SignatureProvider,
    override val serviceDiscovery: BaseUrlProvider,
    override val commonQueryParamsProvider: CommonQueryParamsProvider,
    override val webQueryParamsProvider: QueryParamsSource,
    override val connectivityObserver: ConnectivityObserver,
    val externalNetworkingService: NetworkingClient
) : NetworkComponent
