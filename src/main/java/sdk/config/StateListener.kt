package sdk.config

interface StateListener {
    fun onStart()
    fun onStop()
    fun onError()
    /**
     * The subject values that changed.
     */
    fun onItemsLoaded(item: ArrayList<subject.info.SubjectInfoValue>)
}
