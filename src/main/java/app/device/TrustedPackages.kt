package app.device

/**
 * Hardcoded lists of trusted package prefixes.
 */
object TrustedPackages {
    val trustedPackages: List<String> = listOf("com.examplestudio", "com.samplestudios", "com.demogames")
    /**
     * The same prefixes as trustedPackages, with one more entry appended.
     */
    val extendedTrustedPackages: List<String> = trustedPackages + "partnerapps"
}
