package app.engine

import androidx.lifecycle.LifecycleOwner
import app.lazy.LogUtils
import com.ixtenix.engine.EngineBinding
import com.ixtenix.felis.core.config.Config
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.launch
import reporting.ErrorReporter
import reporting.EventType

internal class EngineMessengerImpl(
    private val engineBinding: EngineBinding,
    config: Config,
    lifecycleOwner: LifecycleOwner,
    private val singleScope: CoroutineScope
) : EngineMessenger {
    /**
     * Unlimited capacity: send never suspends, so messages queue in order until delivery starts.
     */
    private val messageChannel = Channel<EngineMessage>(Channel.UNLIMITED)

    private val engineReady = AtomicBoolean(false)
    private val lifecycleReady = AtomicBoolean(false)
    private val sending = AtomicBoolean(false)

    init {
        // Any config state emission counts as engine readiness, same as onEngineReady.
        config.getConfigState().observe(lifecycleOwner) {
            engineReady.set(true)
            startSendingMessages()
        }
    }

    override fun onEngineReady() {
        // Logger lookup only; no message is written
        LogUtils.getLogger()
        engineReady.set(true)
        startSendingMessages()
    }

    override fun sendMessage(objectName: String, methodName: String, data: String) {
        // Logger lookup only; no message is written
        LogUtils.getLogger()
        singleScope.launch {
            messageChannel.send(EngineMessage(objectName, methodName, data))
        }
    }

    override fun onLifecycleReady() {
        // Logger lookup only; no message is written
        LogUtils.getLogger()
        lifecycleReady.set(true)
        startSendingMessages()
    }

    private fun startSendingMessages() {
        // Delivery starts only once both flags are set; whichever readiness signal comes last
        // starts the one collector, and later signals leave it running.
        if (engineReady.get() && lifecycleReady.get() && sending.compareAndSet(false, true)) {
            // Logger lookup only; no message is written
            LogUtils.getLogger()
            singleScope.launch {
                // Queued messages drain first in, first out; each is recorded as a breadcrumb only
                // after sendEngineMessage returns.
                messageChannel.consumeAsFlow().collect {
                    // Logger lookup only; no message is written
                    LogUtils.getLogger()
                    engineBinding.sendEngineMessage(it.objectName, it.methodName, it.data)
                    reportBreadcrumb(it)
                }
            }
        }
    }

    /**
     * The event is named by the method name; object name and data go in as attributes.
     */
    private fun reportBreadcrumb(message: EngineMessage) {
        ErrorReporter.recordTypedEvent(
            message.methodName,
            mapOf(
                "Object name" to message.objectName,
                "Data" to message.data
            ),
            EventType.Log
        )
    }
}
