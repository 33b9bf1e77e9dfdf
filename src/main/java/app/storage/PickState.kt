package app.storage

/**
 * Ids of the ads picked since the last reset of the rotation.
 */
class PickState(val pickedAdIds: MutableSet<String> = mutableSetOf())
