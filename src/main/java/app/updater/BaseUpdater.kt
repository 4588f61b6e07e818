/*
 * Wraps a subclass's doUpdate in analytics events and turns its outcome into a Boolean.
 * updateState sends a "data-update-started" event and runs doUpdate. When doUpdate returns, it
 * sends a completion event with the elapsed time and the lowercased result name, then returns
 * true. Any Exception instead falls through to a "data-update-failed" event and false, with
 * RetryFailureException mapped to a specific network failure kind. parseJson reads a whole stream
 * as UTF-8 and hands the text to the JsonParser.
 */
package app.updater

import analytics2.DataType
import analytics2.DataUpdateCompletedEvent
import analytics2.EventSink
import analytics2.NetworkFailure
import analytics2.AnalyticsEvent
import app.compliance.core.AppLogger
import app.compliance.persistence.JsonParser
import subject.info.SubjectContext
import app.state.RetryErrorType
import app.state.RetryFailureException
import com.a11.compliance.core.data.internal.sharedpreferences.SharedPreferencesDataProvider
import java.io.ByteArrayOutputStream
import java.io.InputStream

internal abstract class BaseUpdater (
    private val analytics: EventSink,
    private val sharedPreferencesDataProvider: SharedPreferencesDataProvider,
    private val jsonParser: JsonParser
) : VendorListUpdater {

    /**
     * The returned enum's name, lowercased, becomes the completion event's result string; throwing
     * is how an implementation reports failure.
     */
    protected abstract suspend fun doUpdate (subjectContext: SubjectContext): Enum<*>

    protected abstract val dataType: DataType

    override suspend fun updateState(startTime: Long, subjectContext: SubjectContext): Boolean {
        AppLogger.log("updateState")
        val updateStartTime = System.currentTimeMillis()
        val dataType = this.dataType
        val complianceMode = sharedPreferencesDataProvider.getComplianceMode()

        analytics.send(
            AnalyticsEvent(
                groupId = "compliance",
                eventId = "data-update-started",
                param1 = dataType.value,
                param2 = complianceMode.tag,
                param3 = startTime
            )
        )
        // Stays OTHER unless a RetryFailureException replaces it; for example MAX_RETRIES is
        // reported as TIMEOUT.
        var failedError = NetworkFailure.OTHER

        try {
            val updateResult = doUpdate(subjectContext)
            AppLogger.log("updateState - updateCompleted")

            val endTime1 = System.currentTimeMillis()
            val elapsedTime1 = endTime1 - updateStartTime
            val dataType1 = this.dataType

            // Read again after doUpdate rather than reusing the value sent with the start event.
            val complianceMode1 = sharedPreferencesDataProvider.getComplianceMode()

            val updateResultString = updateResult.name.lowercase()

            analytics.send(
                DataUpdateCompletedEvent(
                    elapsedTime1,
                    dataType1,
                    complianceMode1,
                    startTime,
                    updateResultString
                )
            )
            return true
        } catch (e : RetryFailureException) {
            AppLogger.error("updateState - Error = " + e.message)
            // The when is used as a value with no else branch, so every RetryErrorType must have a
            // branch here.
            failedError = when(e.errorType){
                RetryErrorType.ERROR_STATUS_CODE -> NetworkFailure.SERVER_ERROR
                RetryErrorType.MAX_RETRIES -> NetworkFailure.TIMEOUT
            }
        } catch (e: Exception) {
            AppLogger.error("updateState - Error = " + e.message)
        }

        // Reached only from the two catch blocks, because the try returns true on success.
        val endTime2 = System.currentTimeMillis()
        val elapsedTime2 = endTime2 - updateStartTime
        val dataType2 = this.dataType
        val complianceMode2 = sharedPreferencesDataProvider.getComplianceMode()

        analytics.send(
            AnalyticsEvent(
                groupId = "compliance",
                eventId = "data-update-failed",
                elapsedTime = elapsedTime2,
                param1 = dataType2.value,
                param2 = complianceMode2.tag,
                param3 = startTime,
                param5 = failedError.value
            )
        )
        return false
    }

    protected fun <T> parseJson(inputStream: InputStream, clazz: Class<T>): T {
        val result = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        var length: Int
        // Copies the stream in chunks of up to 1024 bytes until read returns -1; the stream is not
        // closed here.
        while (inputStream.read(buffer).also { length = it } != -1) {
            result.write(buffer, 0, length)
        }
        // The whole body is held in memory and decoded as UTF-8 before parsing.
        val str = result.toString("UTF-8")

        return jsonParser.fromJson<T>(clazz, str)
    }
}
