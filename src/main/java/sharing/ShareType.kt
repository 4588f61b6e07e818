package sharing

/**
 * What a share sends, with the MIME type the share intent declares for it.
 */
enum class ShareType(val mimeType: String) {
    IMAGE("image/*"),
    VIDEO("video/*"),
    TEXT("text/plain"),
}
