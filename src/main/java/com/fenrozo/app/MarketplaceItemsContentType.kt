/*
 * Maps a list index to the content type of the package at that index.
 */
package com.fenrozo.app

class MarketplaceItemsContentType(
    val contentType: (MarketplacePackage) -> Any?,
    val items: List<MarketplacePackage>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
