/*
 * The style choice for a button: a primary or a secondary look.
 */
package app.ui.components

enum class ButtonsType {
    PRIMARY,
    SECONDARY
}
