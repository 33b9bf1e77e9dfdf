/*
 * Orders cache items by their loaders' state, which fillCache uses to sort an app's list.
 */
package ad.cache

import ad.cache.AppSheetCache.Item

internal class ItemComparator : Comparator<Item> {
    override fun compare(a: Item, b: Item): Int {
        return compareValues(a.appSheet.state, b.appSheet.state)
    }
}
