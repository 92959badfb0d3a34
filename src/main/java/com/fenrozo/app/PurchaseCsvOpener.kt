package com.fenrozo.app

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File

internal class PurchaseCsvOpener(
    private val purchase: Purchase,
    private val context: Context
): Function0<Unit> {
    override fun invoke() {
        // The file:// csvUrl is handed on as a content:// URI of the app's FileProvider, readable by
        // the opening app. Throws if no installed app can handle it.
        val uri = FileProvider.getUriForFile(context, "${context.packageName}.fileprovider", File(Uri.parse(purchase.csvUrl).path!!))
        val intent = Intent(Intent.ACTION_VIEW).setDataAndType(uri, "text/csv").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        context.startActivity(intent)
    }
}
