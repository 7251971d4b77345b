package app.billing.core.util

/**
 * Runs [action] on each element in order and stops after the first one for which it returns true.
 */
inline fun <T> Iterable<T>.forEachUntilTrue(action: (T) -> Boolean) {
    for (element in this) {
        if (action(element)) return
    }
}
