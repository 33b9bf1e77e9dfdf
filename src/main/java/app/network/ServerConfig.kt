package app.network

/**
 * The ad server's base URL, read by ApiClient and AnalyticsUploader. A host may set it before
 * initialising the SDK.
 */
object ServerConfig {
    /**
     * Ends with a slash, because request paths such as "manifest" are appended directly.
     */
    var baseUrl = "https://api.prod.sdk.example/api/v1/"
}
