/*
 * Abstracts where the ad's last show time is persisted.
 */
package ads.autonews

internal interface AutoNewsRepository {
    fun saveLastShowTime(showTime: Long)
}
