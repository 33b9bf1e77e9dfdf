package app.ui.components

/**
 * Slide in from the bottom, starting one full height below.
 */
internal class SlideInOffset private constructor() : (Int) -> Int {
    /**
     * A positive offset equal to the full height starts the content just below its bounds.
     */
    override fun invoke(fullHeight: Int): Int = fullHeight
    companion object { val instance = SlideInOffset() }
}
