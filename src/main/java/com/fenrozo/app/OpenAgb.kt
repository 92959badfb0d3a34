/*
 * Invoking it calls the injected navigation callback with the fixed key "AGB".
 */
package com.fenrozo.app

internal class OpenAgb(
    private val onNavigateToLegal: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToLegal("AGB")
    }
}
