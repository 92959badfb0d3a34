/*
 * Invoking it calls the injected navigation callback with the fixed key "Datenschutz".
 */
package com.fenrozo.app

internal class OpenPrivacy(
    private val onNavigateToLegal: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToLegal("Datenschutz")
    }
}
