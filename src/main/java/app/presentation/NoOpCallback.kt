/*
 * Shared do-nothing callback for calls that require a completion lambda.
 */
package app.presentation

object NoOpCallback : () -> Unit {
    override fun invoke() = Unit
}
