/*
 * Opens a payout's earnings statement link through an ACTION_VIEW intent each time the object is
 * invoked.
 */
package com.fenrozo.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast

/** Payout-History Card Oeffnet den Verdienstnachweis */
class PayoutHistoryCardOpenAction(private val payout: PayoutRecord, private val context: Context) {
    operator fun invoke() {
        try {
            val intent =
                Intent(Intent.ACTION_VIEW, Uri.parse(payout.verdienstnachweisUrl))
            context.startActivity(intent)
        } catch (e: Exception) {
            Toast.makeText(context, "Fehler beim Oeffnen: ${e.message}", Toast.LENGTH_SHORT)
                .show()
        }
    }
}
