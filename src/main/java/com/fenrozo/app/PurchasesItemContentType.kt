/*
 * Returns the content type of the purchase at a list index.
 */
package com.fenrozo.app

class PurchasesItemContentType(
    val contentType: (Purchase) -> Any?,
    val items: List<Purchase>
): Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
