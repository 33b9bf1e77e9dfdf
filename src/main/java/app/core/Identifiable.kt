package app.core

/**
 * Marks a value kept in a ContentSource, one per class.
 */
interface Identifiable
