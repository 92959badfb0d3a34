/*
 * A function object that returns null for any item passed in.
 */
package com.fenrozo.app

object ArchiveTabNoContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
