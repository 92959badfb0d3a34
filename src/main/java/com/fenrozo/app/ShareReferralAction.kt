package com.fenrozo.app

import android.content.Context
import android.content.Intent

internal fun shareReferralCode(userData: UserData?, context: Context) {
    // With a null userData or referralCode, no code is inserted, as copyReferralCode copies none.
    val text = "Verdiene Geld mit DataBridge!\n\nNutze meinen Code: " + (userData?.referralCode ?: "") +
        "\n\nVerdiene passives Einkommen mit deinen Daten - anonym und sicher!"
    val obj = Intent()
    val intent = obj.setAction("android.intent.action.SEND").setType("text/plain")
    intent.putExtra("android.intent.extra.SUBJECT", "DataBridge Einladung")
    intent.putExtra("android.intent.extra.TEXT", text)
    // The chooser asks the user to pick the target app on every share.
    val obj2 = Intent.createChooser(intent, "Code teilen")
    context.startActivity(obj2)
}
