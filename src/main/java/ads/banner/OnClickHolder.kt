package ads.banner

// --- Kotlin ---

public class OnClickHolder public constructor (public val onClick: () -> Unit) : Any() {
}
