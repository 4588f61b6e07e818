package compliance2

/**
 * Both values are nullable, so callers must handle an unset gender or age.
 */
interface ComplianceDataSource {
    val gender: String?
    val age: Int?
}
