package app

/**
 * The "Tormera/" prefix uses 8 of the 23 characters, which leaves 15 for the class name.
 */
object LogTags {
    /**
     * The tag every SDK class logs under, cut to the 23 characters older Android allows.
     */
    fun tagFor(c: Class<*>): String = "Tormera/${c.simpleName}".take(23)
}
