/*
 * Contract for a timing sink whose trace takes a named block and yields a value of the block's
 * type.
 */
package app.factory

interface MetricsSink {

    fun isActive(): Boolean

    fun start()

    fun recordElapsed(startNs: Long)

    fun <T> trace(sectionName: String, block: () -> T): T

    fun flush()
}
