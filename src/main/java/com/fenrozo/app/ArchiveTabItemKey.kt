/*
 * Adapts a per-item key function into the index-based form a lazy list expects; the list must be
 * the one whose size the lazy list was given.
 */
package com.fenrozo.app

/**
 * Maps a list index to the key of the item at that index; an out-of-range index throws.
 */
internal class ArchiveTabItemKey(
    private val key: (Any?) -> Any,
    private val items: List<*>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
