package app.components

/**
 * The feature components that joined the app. A component answering true to
 * [Component.requiresConfigRefresh] makes the next config load a forced refresh.
 */
object Components {

    @Volatile
    var registered: List<Component>? = null

    interface Component {
        fun requiresConfigRefresh(): Boolean?
    }
}
