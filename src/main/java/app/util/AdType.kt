/*
 * The ad's kind from the server; VIDEO is its only value.
 */
package app.util

enum class AdType {
    VIDEO
}
