/*
 * A BaseUrlProvider that can also build hostname executors and clear its selection.
 */
package app.discovery

import app.config3.ServiceUrls

interface HostnameSelector : BaseUrlProvider {
    fun createExecutor(serviceUrls: ServiceUrls?): HostnamePriorityListExecutor
    fun clear()
}
