/*
 * Invoking it calls the injected navigation callback with the fixed key "Anleitung".
 */
package com.fenrozo.app

internal class OpenGuide(
    private val onNavigateToLegal: (String) -> Unit
) : () -> Unit {
    override fun invoke() {
        onNavigateToLegal("Anleitung")
    }
}
