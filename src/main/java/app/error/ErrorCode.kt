/*
 * Codes that are put at the start of an InputDataException message.
 */
package app.error

enum class ErrorCode {
    INPUT_DATA_NULL_OR_ZERO_LENGTH
}
