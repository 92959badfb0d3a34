package com.fenrozo.app

import kotlin.jvm.internal.Lambda

internal class OpenImpressum(
    private val onNavigateToLegal: (String) -> Unit
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Several pages share onNavigateToLegal; only this string marks the Impressum request.
     */
    override fun invoke() {
        onNavigateToLegal("Impressum");
    }
}
