package app.compliance.callbacks

/**
 * Collection is ready when the preference collector controller reports so and
 * the stored "has state been collected" flag is set.
 */
internal fun ComplianceImpl.isCollectionReady(): Boolean {
    // Both must hold; an absent stored flag reads as false.
    return this.preferenceCollectorController.canCollect() &&
            this.sharedPreferences.getBoolean("O7Compliance_HasStateBeenCollected", false)
}
