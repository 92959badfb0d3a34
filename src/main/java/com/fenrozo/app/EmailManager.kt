/*
 * Builds German HTML notification emails for buyer sign-up, buyer purchases and seller earnings,
 * and queues each one as a document in the Firestore "mail" collection. Each public method fills a
 * fixed template, passes every free-text value through escapeHtml, appends the shared footer from
 * getFooter, and then hands recipient, subject and markup to sendEmail. sendEmail only writes the
 * document and logs the outcome asynchronously. Nothing is returned to the caller, so a failed
 * write shows up only in the log. The object keeps no state besides its Firestore handle, so the
 * methods can be called in any order.
 */
package com.fenrozo.app

import android.text.TextUtils
import android.util.Log
import com.google.firebase.firestore.FirebaseFirestore

/**
 * As a Kotlin object it is a singleton, and its fields are created once, on first access from
 * anywhere in the app.
 */
object EmailManager {

    /**
     * The handle is obtained when the object is first initialised, so the default Firebase app
     * must already exist before any method here is first called.
     */
    private val db = FirebaseFirestore.getInstance()
    private const val TAG = "EmailManager"

    // ============================================
    // BUYER WELCOME EMAIL
    // ============================================
    fun sendBuyerWelcomeEmail(
        buyerEmail: String,
        companyName: String,
        vatId: String,
        contactPerson: String,
        contactPhone: String,
        buyerId: String
    ) {
        val subject = "Willkommen bei DataBridge - Buyer Zugang erstellt"
        // Every interpolated field is escaped, so a company name like "A & B <GmbH>" renders as "A
        // &amp; B &lt;GmbH&gt;" and is not read as markup. The multi-line footer is spliced in
        // before trimIndent runs. Because the footer's last line has no indent, trimIndent then
        // removes only the blank first and last lines, and HTML rendering ignores the leftover
        // whitespace.
        val html = """
            <div style="font-family: Arial, sans-serif; max-width: 600px; margin: 0 auto;">
                <h2 style="color: #10B981;">Herzlich willkommen bei DataBridge!</h2>
                <p>Ihr Buyer-Account wurde erfolgreich erstellt und ist sofort einsatzbereit.</p>
                
                <div style="background-color: #f3f4f6; padding: 20px; border-radius: 8px; margin: 20px 0;">
                    <h3 style="color: #374151; margin-top: 0;">Ihre Zugangsdaten:</h3>
                    <table style="width: 100%; border-collapse: collapse;">
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Firma:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(companyName)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>UST-ID:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(vatId)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Email:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(buyerEmail)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Kontaktperson:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(contactPerson)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Telefon:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(contactPhone)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Buyer-ID:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(buyerId)}</td>
                        </tr>
                    </table>
                </div>
                
                <p style="margin-top: 20px;">Sie koennen sich jetzt anmelden und auf den Datenmarktplatz zugreifen.</p>
                
                <div style="background-color: #FEF3C7; padding: 15px; border-left: 4px solid #F59E0B; margin: 20px 0;">
                    <p style="margin: 0; color: #92400E;"><strong>Wichtig:</strong> Bewahren Sie diese Daten sicher auf! Sie benoetigen Ihre Email und Ihr Passwort fuer den Login.</p>
                </div>
                
                ${getFooter()}
            </div>
        """.trimIndent()

        // Returns right after the write is started; whether it succeeded is only logged inside
        // sendEmail.
        sendEmail(buyerEmail, subject, html)
    }

    // ============================================
    // BUYER PURCHASE EMAIL
    // ============================================
    fun sendBuyerPurchaseEmail(
        buyerEmail: String,
        packageTitle: String,
        price: Double,
        points: Int,
        csvUrl: String,
        invoiceUrl: String
    ) {
        // The package title enters the subject unescaped because a mail subject line is not parsed
        // as HTML.
        val subject = "DataBridge Kaufbestaetigung - $packageTitle"
        // price is formatted with the device's default locale, so 19.5 shows as "19.50" under an
        // English locale and "19,50" under a German one. points is an Int and needs no escaping.
        // The URLs are escaped too, which turns "&" in a query string into "&amp;", the form an
        // href attribute expects.
        val html = """
            <div style="font-family: Arial, sans-serif; max-width: 600px; margin: 0 auto;">
                <h2 style="color: #10B981;">Kaufbestaetigung - DataBridge</h2>
                <p>Vielen Dank fuer Ihren Kauf! Ihr Datenpaket steht zum Download bereit.</p>
                
                <div style="background-color: #f3f4f6; padding: 20px; border-radius: 8px; margin: 20px 0;">
                    <h3 style="color: #374151; margin-top: 0;">Kaufdetails:</h3>
                    <table style="width: 100%; border-collapse: collapse;">
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Paket:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(packageTitle)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Datenpunkte:</strong></td>
                            <td style="padding: 8px 0;">$points</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Preis:</strong></td>
                            <td style="padding: 8px 0;">${String.format("%.2f", price)} EUR</td>
                        </tr>
                    </table>
                </div>
                
                <div style="margin: 20px 0;">
                    <a href="${escapeHtml(csvUrl)}" style="display: inline-block; background-color: #10B981; color: white; padding: 12px 24px; text-decoration: none; border-radius: 6px; font-weight: bold;">CSV herunterladen</a>
                </div>
                
                <div style="margin: 20px 0;">
                    <a href="${escapeHtml(invoiceUrl)}" style="display: inline-block; background-color: #3B82F6; color: white; padding: 12px 24px; text-decoration: none; border-radius: 6px; font-weight: bold;">Rechnung herunterladen (PDF)</a>
                </div>
                
                <div style="background-color: #EFF6FF; padding: 15px; border-left: 4px solid #3B82F6; margin: 20px 0;">
                    <p style="margin: 0; color: #1E40AF;"><strong>Hinweis:</strong> Die Download-Links sind 7 Tage gueltig. Bitte sichern Sie die Dateien zeitnah.</p>
                </div>
                
                ${getFooter()}
            </div>
        """.trimIndent()

        sendEmail(buyerEmail, subject, html)
    }

    // ============================================
    // SELLER EARNINGS EMAIL
    // ============================================
    fun sendSellerEarningsEmail(
        sellerEmail: String,
        amount: Double,
        dataType: String,
        packageTitle: String
    ) {
        // The amount is formatted separately here and in the body with the same "%.2f" pattern, so
        // 3.456 shows as 3.46 in both places, using the default locale's decimal separator.
        val subject = "DataBridge - Neuer Verdienst: ${String.format("%.2f", amount)} EUR"
        // Only packageTitle and dataType are escaped; amount is a number that is already reduced
        // to two decimals.
        val html = """
            <div style="font-family: Arial, sans-serif; max-width: 600px; margin: 0 auto;">
                <h2 style="color: #10B981;">Neuer Verdienst - DataBridge</h2>
                <p>Gute Nachrichten! Sie haben Daten verkauft und Geld verdient.</p>
                
                <div style="background-color: #ECFDF5; padding: 20px; border-radius: 8px; margin: 20px 0; text-align: center;">
                    <p style="margin: 0; color: #6B7280; font-size: 14px;">Ihr Verdienst</p>
                    <p style="margin: 10px 0 0 0; color: #10B981; font-size: 32px; font-weight: bold;">${String.format("%.2f", amount)} EUR</p>
                </div>
                
                <div style="background-color: #f3f4f6; padding: 20px; border-radius: 8px; margin: 20px 0;">
                    <table style="width: 100%; border-collapse: collapse;">
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Paket:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(packageTitle)}</td>
                        </tr>
                        <tr>
                            <td style="padding: 8px 0; color: #6B7280;"><strong>Datentyp:</strong></td>
                            <td style="padding: 8px 0;">${escapeHtml(dataType)}</td>
                        </tr>
                    </table>
                </div>
                
                <p>Der Betrag wurde Ihrem Guthaben gutgeschrieben und kann jederzeit ausgezahlt werden.</p>
                
                ${getFooter()}
            </div>
        """.trimIndent()

        sendEmail(sellerEmail, subject, html)
    }

    // ============================================
    // HELPER FUNCTIONS
    // ============================================
    private fun sendEmail(to: String, subject: String, html: String) {
        // The document holds the recipient at the top level, with subject and HTML nested under
        // "message". Whatever reads the "mail" collection must expect exactly these keys.
        val emailData = hashMapOf(
            "to" to to,
            "message" to hashMapOf(
                "subject" to subject,
                "html" to html
            )
        )

        db.collection("mail")
            .add(emailData)
            .addOnSuccessListener {
                // Success here means the document was written, not that the mail was delivered.
                Log.d(TAG, "Email queued: $subject -> $to")
            }
            .addOnFailureListener { e ->
                Log.e(TAG, "Email failed: $subject -> $to: ${e.message}")
            }
    }

    /**
     * All three templates use this footer. trimIndent strips the footer's own indentation before
     * the text is inserted into a template.
     */
    private fun getFooter(): String {
        return """
            <p style="color: #6B7280; font-size: 12px; margin-top: 30px; border-top: 1px solid #E5E7EB; padding-top: 15px;">
                Bei Fragen kontaktieren Sie uns unter contact@mail.example<br>
                DataBridge - Ihr Datenmarktplatz
            </p>
        """.trimIndent()
    }

    /**
     * Every user-supplied value in the templates goes through this single method, so changing the
     * escaping here affects all three emails.
     */
    private fun escapeHtml(value: String): String {
        // TextUtils.htmlEncode replaces <, >, &, ' and " with HTML entities, so text cannot break
        // out of the surrounding markup or attribute quotes.
        return TextUtils.htmlEncode(value)
    }
}
