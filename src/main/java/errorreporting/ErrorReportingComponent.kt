/*
 * The dependencies that load and the event enricher read when Koin provides them.
 */
package errorreporting

import com.ixtenix.felis.core.config.Config
import com.ixtenix.felis.core.session.Session
import app.device.EnvironmentInfo
import app.factory.MetricsSink

interface ErrorReportingComponent {
    val config: Config
    val session: Session
    val appSettings: EnvironmentInfo
    val launchTimer: MetricsSink
}
