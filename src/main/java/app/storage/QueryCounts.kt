/*
 * Mutable attempt counters that SdkStorage keeps as JSON.
 */
package app.storage

class QueryCounts(
    var initializeCount: Int = 0,
    var loadCount: Int = 0,
    var showCount: Int = 0,
    var crCount: Int = 0
)
