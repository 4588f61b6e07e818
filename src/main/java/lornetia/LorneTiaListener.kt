package lornetia

/**
 * The start-up flow's last step, run by the loading screen once loading is done: it reports the
 * post-loading progress (0..1) and calls onDone when the flow has finished.
 */
interface LorneTiaListener {
    fun onFinish(onProgressUpdated: (Float) -> Unit, onDone: () -> Unit)
}
