package app.ui.components

/**
 * Slide out to the bottom, ending one full height below.
 */
internal class SlideOutOffset private constructor() : (Int) -> Int {
    /**
     * Ends the slide one full height down, fully below its bounds.
     */
    override fun invoke(fullHeight: Int): Int = fullHeight
    companion object { val instance = SlideOutOffset() }
}
