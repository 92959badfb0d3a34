/*
 * Returns the key of the purchase at a list index.
 */
package com.fenrozo.app

class PurchasesItemKey(
    val key: (Purchase) -> Any,
    val items: List<Purchase>
): Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
