/*
 * Adapts a per-item content-type function into the index-based form a lazy list expects, by
 * looking the item up in the list it was built with.
 */
package com.fenrozo.app

/**
 * Maps a list index to the content type of the item at that index; an out-of-range index throws.
 */
internal class ArchiveTabItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    /**
     * The index must come from the same list the lazy list was sized with.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
