/*
 * Turns a payment the sheet reported as completed into a stored purchase. It reads the package for
 * its title and type, has FairDistribution split the amount among sellers, writes the chosen
 * points to a CSV in app storage, saves a `purchases` document that points to it, then builds an
 * invoice and mails the buyer and each paid seller. The order matters: the distribution has to
 * succeed first because its point ids feed both the CSV and the purchase document. The purchase
 * map is also the input for the invoice.
 */
package com.fenrozo.app

import android.content.Context
import android.net.Uri
import android.util.Log
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import java.io.File
import kotlinx.coroutines.tasks.await

/** What a buy button asked StripeManager for; kept until the PaymentSheet answers. */
data class PaymentIntentRequest(
    val packageId: String,
    val packageName: String,
    val amount: Double,
    val buyerId: String,
    val metadata: Map<String, Any>
)

/** Records a purchase once the PaymentSheet answered paid. */
suspend fun recordPaidPurchase(context: Context, db: FirebaseFirestore, request: PaymentIntentRequest) {
    /**
     * When the package document is missing, getString gives null, so the request's name and an
     * empty type are used.
     */
    val pkg = db.collection("marketplace_packages").document(request.packageId).get().await()
    val packageTitle = pkg.getString("name") ?: request.packageName
    val packageType = pkg.getString("dataType") ?: ""
    // Bundles are sold as the single data type the buy buttons check them by.
    val dataType = mapOf(
        "mobility_bundle" to "location",
        "device_health_bundle" to "battery",
        "connectivity_bundle" to "network"
    )[packageType] ?: packageType
    /**
     * Any Number is truncated, e.g. 250.0 gives 250. A missing or non-numeric quantity, such as
     * the string "250", becomes 0 and is passed on as it is.
     */
    val quantity = (request.metadata["quantity"] as? Number)?.toInt() ?: 0

    /**
     * The result supplies the chosen point ids, the point count and the per-seller earnings used
     * below.
     */
    val result = FairDistribution.distributeEarnings(request.amount, quantity, dataType, request.buyerId, db)
    if (!result.success) {
        Log.e("PaidPurchase", "Distribution failed for ${request.packageId}: ${result.message}")
        // Nothing is written to `purchases` on failure. The message reaches the caller;
        // PaymentSheetHelper shows it as a toast.
        throw IllegalStateException(result.message)
    }

    /**
     * document() only makes an id locally without writing, so the CSV name can carry the purchase
     * id before the document is saved.
     */
    val purchaseRef = db.collection("purchases").document()
    val csvFile = File(context.filesDir, "purchase_${purchaseRef.id}.csv")
    writePurchaseCsv(db, dataType, result.dataPointIds, csvFile)
    val csvUrl = Uri.fromFile(csvFile).toString()

    /**
     * The same map is saved and handed to the invoice generator. "filters" keeps the whole
     * metadata, quantity included.
     */
    val purchase = mapOf(
        "buyerId" to request.buyerId,
        "packageId" to request.packageId,
        "packageTitle" to packageTitle,
        "dataType" to dataType,
        "price" to request.amount,
        "filters" to request.metadata,
        "actualPoints" to result.totalPoints,
        "dataPointIds" to result.dataPointIds,
        "purchasedAt" to Timestamp.now(),
        "status" to "completed",
        "csvUrl" to csvUrl,
        "hasReview" to false
    )
    purchaseRef.set(purchase).await()

    /**
     * The first company_verification document with this buyerId supplies the invoice fields. With
     * none, they are empty strings.
     */
    val buyer = db.collection("company_verification").whereEqualTo("buyerId", request.buyerId).get().await()
        .documents.firstOrNull()
    val invoice = InvoiceGenerator.generateInvoicePDF(
        context, purchase,
        buyer?.getString("companyName") ?: "",
        buyer?.getString("address") ?: "",
        buyer?.getString("vatId") ?: ""
    )
    /**
     * The fallback chain is the verification document's email, then the stored buyer_email
     * preference, then an empty string, which is still passed on.
     */
    val buyerEmail = buyer?.getString("email")
        ?: context.getSharedPreferences("databridge", Context.MODE_PRIVATE).getString("buyer_email", "") ?: ""
    EmailManager.sendBuyerPurchaseEmail(
        buyerEmail, packageTitle, request.amount, result.totalPoints, csvUrl, Uri.fromFile(invoice).toString()
    )

    /**
     * One users read per seller. The mail is skipped when there is no email, but the achievement
     * check always runs.
     */
    for ((sellerId, earned) in result.userEarnings) {
        val sellerEmail = db.collection("users").document(sellerId).get().await().getString("email")
        if (!sellerEmail.isNullOrEmpty()) {
            EmailManager.sendSellerEarningsEmail(sellerEmail, earned, dataType, packageTitle)
        }
        AchievementManager.checkAndAwardAchievements(sellerId, db)
    }
}

/** The bought data points as CSV, one row per `collected_data` document, without seller ids. */
private suspend fun writePurchaseCsv(db: FirebaseFirestore, dataType: String, dataPointIds: List<String>, file: File) {
    // Each row is the id and dataType, followed by these fields in this order.
    val columns = listOf("timestamp", "latitude", "longitude", "accuracy", "altitude", "speed", "dataJson")
    // One query for the data type rather than one read per bought point.
    val points = db.collection("collected_data").whereEqualTo("dataType", dataType).get().await().documents.associateBy { it.id }
    // Ids that are not among the fetched documents, such as a point of another type, still get a
    // row, with an empty dataType and empty fields.
    val rows = dataPointIds.map { id ->
        val point = points[id]
        (listOf(id, point?.getString("dataType") ?: "") + columns.map { field ->
            when (val value = point?.get(field)) {
                // Timestamps become epoch milliseconds. Other values use toString, e.g. 52.5 gives
                // "52.5". Every cell is quoted, with inner quotes doubled.
                null -> ""
                is Timestamp -> value.toDate().time.toString()
                else -> value.toString()
            }
        }).joinToString(",") { "\"" + it.replace("\"", "\"\"") + "\"" }
    }
    // The header row is unquoted. Rows are joined by "\n" with no trailing newline, and writeText
    // replaces any existing file.
    file.writeText((listOf((listOf("id", "dataType") + columns).joinToString(",")) + rows).joinToString("\n"))
}
