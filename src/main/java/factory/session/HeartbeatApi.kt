package factory.session

import ck.g0_2
import tk.d_2
import vk.o_2
import vk.t_2
import vk.u_2

interface HeartbeatApi {
    /**
     * Callers pass the reporting id, the environment and the signature parameters as strings.
     */
    @o_2("/rest/data/v3/heartbeat-event")
    fun sendHeartbeatEvent(
        @t_2("rId") rId: String?,
        @t_2("adId") adId: String?,
        @u_2 extras: Map<String, String>
    ): d_2<g0_2>
}
