package compliance2

/**
 * Both values are nullable, so callers must handle an unset gender or birth year.
 */
interface ComplianceDataSource {
    val gender: String?
    val birthYear: Int?
}
