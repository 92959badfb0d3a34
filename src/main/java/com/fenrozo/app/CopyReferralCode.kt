package com.fenrozo.app

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.widget.Toast

internal fun copyReferralCode(context: Context, userData: UserData?) {
    val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    // With a null userData or referralCode, an empty string is copied instead.
    clipboard.setPrimaryClip(ClipData.newPlainText("Referral", userData?.referralCode ?: ""))
    Toast.makeText(context, "Code kopiert!", Toast.LENGTH_SHORT).show()
}
