package response

import com.ixtenix.felis.core.networking.client.RequestConfig
import com.ixtenix.felis.core.networking.client.RequestConfigBuilder
import requests.CacheOptions

/**
 * Options of one FelisHttpClient call: its cache use and its retry config. By default nothing is
 * cached and the call is tried once.
 */
class RequestOptionsBuilder {
    var cacheOptions: CacheOptions = CacheOptions()
    var requestConfig: RequestConfig = RequestConfigBuilder().build()
}
