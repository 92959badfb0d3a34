/*
 * Draws a one-page invoice PDF for a single purchase record and saves it in the app's cache
 * directory. A running y coordinate carries the drawing down the page through the title, invoice
 * number and date, recipient, sender, one item row, total, tax note and payment section. The
 * purchase map supplies the timestamp, title, quantity and price, and the buyer details come in as
 * separate strings. generateInvoiceNumber builds the number from the purchase date and a random
 * suffix, and the same number also names the output file.
 */
package com.fenrozo.app

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.util.Log
import com.google.firebase.Timestamp
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object InvoiceGenerator {

    /**
     * 595 by 842 points is the A4 page size in PDF units of 1/72 inch.
     */
    private const val PAGE_WIDTH = 595
    private const val PAGE_HEIGHT = 842

    fun generateInvoicePDF(context: Context, purchase: Map<String, Any>, buyerCompany: String, buyerAddress: String, buyerVatId: String): File {
        val document = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, 1).create()
        val page = document.startPage(pageInfo)

        val canvas = page.canvas

        val titlePaint = Paint().apply {
            textSize = 24f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.BLACK
        }

        val headerPaint = Paint().apply {
            textSize = 12f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            color = Color.BLACK
        }

        val textPaint = Paint().apply {
            textSize = 11f
            typeface = Typeface.DEFAULT
            color = Color.BLACK
        }

        val smallPaint = Paint().apply {
            textSize = 9f
            typeface = Typeface.DEFAULT
            color = Color.GRAY
        }

        val italicPaint = Paint().apply {
            textSize = 10f
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
            color = Color.DKGRAY
        }

        // y is the text baseline and grows downward. Each block adds its own spacing after it
        // draws.
        var y = 80f

        // === HEADER ===
        canvas.drawText("RECHNUNG", 50f, y, titlePaint)
        y += 50f

        // === RECHNUNGSINFORMATIONEN ===
        val invoiceNumber = generateInvoiceNumber(purchase["purchasedAt"] as? Timestamp)
        // The number is built anew on every call, and its random suffix means a second invoice for
        // the same purchase gets a different number.
        canvas.drawText("Rechnungsnummer:", 50f, y, headerPaint)
        canvas.drawText(invoiceNumber, 200f, y, textPaint)
        y += 25f

        val dateFormat = SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN)
        // If purchasedAt is missing or is not a Timestamp, today's date is used. The invoice
        // number falls back the same way.
        val date = (purchase["purchasedAt"] as? Timestamp)?.toDate() ?: Date()
        canvas.drawText("Datum:", 50f, y, headerPaint)
        canvas.drawText(dateFormat.format(date), 200f, y, textPaint)
        y += 50f

        // === EMPFÄNGER ===
        canvas.drawText("Rechnungsempfaenger:", 50f, y, headerPaint)
        y += 20f
        canvas.drawText(buyerCompany, 50f, y, textPaint)
        y += 18f

        // Each newline starts a new 18-point line. Long lines are not wrapped.
        val addressLines = buyerAddress.split("\n")
        for (line in addressLines) {
            canvas.drawText(line, 50f, y, textPaint)
            y += 18f
        }

        // The VAT line and its spacing are skipped when the ID is empty.
        if (buyerVatId.isNotEmpty()) {
            canvas.drawText("USt-ID: $buyerVatId", 50f, y, textPaint)
            y += 18f
        }
        y += 30f

        // === ABSENDER ===
        canvas.drawText("Leistungserbringer:", 50f, y, headerPaint)
        y += 20f
        canvas.drawText("DataBridge", 50f, y, textPaint)
        y += 18f
        canvas.drawText("Email: kontakt@invoice-mail.example", 50f, y, textPaint)
        y += 50f

        // === TABELLE ===
        canvas.drawText("Position", 50f, y, headerPaint)
        canvas.drawText("Menge", 300f, y, headerPaint)
        canvas.drawText("Einzelpreis", 400f, y, headerPaint)
        canvas.drawText("Gesamt", 500f, y, headerPaint)
        y += 5f
        // textPaint keeps Paint's default stroke width of 0, which draws a hairline.
        canvas.drawLine(50f, y, 545f, y, textPaint)
        y += 20f

        val description = purchase["packageTitle"] as? String ?: "Datenpaket"
        // The quantity sits in the purchase's filters, as the purchases tab reads it; Firestore
        // numbers may come as Long or Double.
        val quantity = ((purchase["filters"] as? Map<*, *>)?.get("quantity") as? Number)?.toInt() ?: 0
        val totalPrice = (purchase["price"] as? Number)?.toDouble() ?: 0.0
        // A quantity of 0 or a missing quantity gives a unit price of 0 instead of a division by
        // zero. Example: 12.00 over 3000 points is 0.0040.
        val unitPrice = if (quantity > 0) totalPrice / quantity else 0.0

        canvas.drawText(description, 50f, y, textPaint)
        canvas.drawText("$quantity Datenpunkte", 300f, y, textPaint)
        // String.format without a locale uses the device's default locale, so the decimal
        // separator can be a comma or a point.
        canvas.drawText("${String.format("%.4f", unitPrice)} EUR", 400f, y, textPaint)
        canvas.drawText("${String.format("%.2f", totalPrice)} EUR", 500f, y, textPaint)
        y += 30f
        canvas.drawLine(50f, y, 545f, y, textPaint)
        y += 20f

        // === GESAMTBETRAG ===
        canvas.drawText("Gesamtbetrag:", 400f, y, titlePaint)
        canvas.drawText("${String.format("%.2f", totalPrice)} EUR", 500f, y, titlePaint)
        y += 30f

        // === Paragraph 19 UStG Hinweis ===
        canvas.drawText("Gemaess Paragraph 19 UStG wird keine Umsatzsteuer berechnet.", 50f, y, italicPaint)
        y += 50f

        // === ZAHLUNGSINFORMATIONEN ===
        canvas.drawText("Zahlungsinformationen:", 50f, y, headerPaint)
        y += 20f
        canvas.drawText("Zahlung erfolgte per Kreditkarte via Stripe.", 50f, y, textPaint)
        y += 18f
        canvas.drawText("Zahlungsdatum: ${dateFormat.format(date)}", 50f, y, textPaint)
        y += 18f
        canvas.drawText("Status: Bezahlt", 50f, y, textPaint)

        // === FOOTER ===
        canvas.drawText("DataBridge | Email: kontakt@invoice-mail.example", 50f, 762f, smallPaint)
        // Both footer lines sit at fixed baselines near the page bottom, independent of y.
        canvas.drawText("Kleinunternehmer gemaess Paragraph 19 UStG", 50f, 774f, smallPaint)

        // The page must be finished before writeTo, because PdfDocument does not write a page that
        // is still open.
        document.finishPage(page)

        // A file with the same name in the cache directory is overwritten.
        val fileName = "invoice_${invoiceNumber.replace("/", "-")}.pdf"
        val file = File(context.cacheDir, fileName)

        try {
            // If writing fails the error is only logged, and the file is still returned, possibly
            // empty or absent. The stream is closed either way.
            FileOutputStream(file).use { document.writeTo(it) }
            Log.d("InvoiceGenerator", "[OK] Invoice PDF: ${file.absolutePath}")
        } catch (e: Exception) {
            Log.e("InvoiceGenerator", "[ERROR] PDF save: ${e.message}")
        } finally {
            // close() frees the native PDF resources whether or not the write succeeded.
            document.close()
        }

        return file
    }

    /**
     * Builds "DB-" plus the date as yyyyMMdd plus a random number from 1000 to 9999 inclusive. The
     * number is not checked against earlier invoices.
     */
    private fun generateInvoiceNumber(timestamp: Timestamp?): String {
        val date = timestamp?.toDate() ?: Date()
        val dateFormat = SimpleDateFormat("yyyyMMdd", Locale.GERMAN)
        val random = (1000..9999).random()
        return "DB-${dateFormat.format(date)}-$random"
    }
}
