/*
 * Invoking it calls the injected navigation callback with the fixed key "Impressum".
 */
package com.fenrozo.app

internal class OpenImpressum(
    private val onNavigateToLegal: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToLegal("Impressum")
    }
}
