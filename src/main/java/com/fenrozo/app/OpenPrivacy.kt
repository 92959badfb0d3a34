package com.fenrozo.app

import kotlin.jvm.internal.Lambda

internal class OpenPrivacy(
    private val onNavigateToLegal: (String) -> Unit
) : Lambda<Unit>(0), () -> Unit {
    /**
     * Several pages share onNavigateToLegal; only this string marks the Datenschutz request.
     */
    override fun invoke() {
        onNavigateToLegal("Datenschutz");
    }
}
