package com.fenrozo.app

// Default content type for list items: every item maps to null.
object PurchasesItemNullContentType: Function1<Any?, Nothing?> {
    /**
     * Returning null gives every item one shared content type.
     */
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
