package com.fenrozo.app

import android.content.Context
import android.content.Intent
import android.net.Uri

internal class PurchaseCsvOpener(
    private val purchase: Purchase,
    private val context: Context
): Function0<Unit> {
    override fun invoke() {
        // Throws if no installed app can handle the parsed URL.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(purchase.csvUrl))
        context.startActivity(intent)
    }
}
