/*
 * Builds an invitation text around the user's referral code and offers it to any app that accepts
 * plain text, through Android's share chooser.
 */
package com.fenrozo.app

import android.content.Context
import android.content.Intent

internal fun shareReferralCode(userData: UserData?, context: Context) {
    // With a null userData or referralCode, no code is inserted, as copyReferralCode copies none.
    val text = "Verdiene Geld mit DataBridge!\n\nNutze meinen Code: " + (userData?.referralCode ?: "") +
        "\n\nVerdiene passives Einkommen mit deinen Daten - anonym und sicher!"
    // ACTION_SEND with the text/plain type limits the chooser to apps that accept shared text; the
    // subject is used only by targets that read it.
    val intent = Intent(Intent.ACTION_SEND).setType("text/plain")
    intent.putExtra(Intent.EXTRA_SUBJECT, "DataBridge Einladung")
    intent.putExtra(Intent.EXTRA_TEXT, text)
    // The chooser asks the user to pick the target app on every share.
    context.startActivity(Intent.createChooser(intent, "Code teilen"))
}
