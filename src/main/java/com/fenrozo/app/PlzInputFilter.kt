/*
 * Forwards a value to onPlzChange only if it has at most five characters.
 */
package com.fenrozo.app

internal class PlzInputFilter(
    private val onPlzChange: (String) -> Unit,
) : (String) -> Unit {
    override fun invoke(value: String) {
        if (value.length <= 5) {
            onPlzChange(value)
        }
    }
}
