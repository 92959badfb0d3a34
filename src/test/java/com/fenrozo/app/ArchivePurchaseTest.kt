/*
 * Runs Robolectric tests of the buyer's archive purchase, the invoice PDF, the purchases tab with
 * reviews, and the split of earnings among sellers. ShadowPdfDocument stands in for the PDF engine
 * so invoice files can be read back as text. Each test starts from setUp's resetStandIns, seeds
 * its own data through Firestore, and then drives MainActivity through the compose rule or calls
 * the distribution code directly. Work posted to the main looper only runs while until idles it,
 * so every UI check that waits on a background write goes through until or waitFor.
 */
package com.fenrozo.app

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.pdf.PdfDocument
import android.os.Looper
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.Timestamp
import com.google.firebase.firestore.FirebaseFirestore
import com.stripe.android.paymentsheet.PaymentSheet
import com.stripe.android.paymentsheet.PaymentSheetResult
import java.io.File
import java.io.OutputStream
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.tasks.await
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Robolectric has no PDF backend (PdfDocument's native side answers "document is closed!"): this
 * shadow keeps each page's canvas (Robolectric's recording canvas) and writes its texts as a
 * plain one-font PDF.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    /**
     * Pages are kept in startPage order; writeTo emits them in that order.
     */
    private val pages = mutableListOf<Pair<PdfDocument.PageInfo, Canvas>>()

    @Implementation
    fun startPage(info: PdfDocument.PageInfo): PdfDocument.Page {
        // Every page gets a fresh canvas, so drawn texts never leak from one page to the next.
        val canvas = Canvas()
        pages += info to canvas
        // Builds the Page through reflection with its (Canvas, PageInfo) constructor, so the code
        // under test draws onto the canvas kept in pages.
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java, ClassParameter.from(Canvas::class.java, canvas), ClassParameter.from(PdfDocument.PageInfo::class.java, info)
        )
    }

    /**
     * Nothing is needed on finish; the canvas stays in pages until writeTo reads its drawn texts.
     */
    @Implementation
    fun finishPage(page: PdfDocument.Page) = Unit

    @Implementation
    fun writeTo(out: OutputStream) {
        // List index i becomes PDF object i + 1: 1 is the catalog, 2 is the page tree, left empty
        // until the kids are known, and 3 is the Helvetica font.
        val objects = mutableListOf("<< /Type /Catalog /Pages 2 0 R >>", "", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>")
        val kids = pages.map { (info, canvas) ->
            val c = shadowOf(canvas)
            // Each drawn text becomes one text object; y is flipped because PDF measures from the
            // bottom, so y 100 on an 842-high page lands at 742. Parentheses and backslashes get a
            // backslash, as PDF literal strings require.
            val text = (0 until c.textHistoryCount).map { c.getDrawnTextEvent(it) }.joinToString("\n") {
                "BT /F1 ${it.paint.textSize} Tf ${it.x} ${info.pageHeight - it.y} Td (${it.text.replace(Regex("[()\\\\]"), "\\\\$0")}) Tj ET"
            }
            // The length counts characters, which equals bytes because the file is written as
            // ISO-8859-1.
            objects += "<< /Length ${text.length} >>\nstream\n$text\nendstream"
            // /Contents reads the size before this page is appended, so it points at the stream
            // just added: the first page has stream 4 and page 5, the second has 6 and 7.
            objects += "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ${info.pageWidth} ${info.pageHeight}] /Resources << /Font << /F1 3 0 R >> >> /Contents ${objects.size} 0 R >>"
            "${objects.size} 0 R"
        }
        // Object 2 is filled in last, once every page object number is known.
        objects[1] = "<< /Type /Pages /Kids [${kids.joinToString(" ")}] /Count ${kids.size} >>"
        val pdf = StringBuilder("%PDF-1.4\n")
        // Each offset is the builder length before the object is appended; with one byte per
        // character that is its byte position in the file.
        val offsets = objects.mapIndexed { i, o -> pdf.length.also { pdf.append("${i + 1} 0 obj\n$o\nendobj\n") } }
        val xref = pdf.length
        // Entry 0 is the free-list head, so the table has one entry more than there are objects.
        pdf.append("xref\n0 ${objects.size + 1}\n0000000000 65535 f \n")
        // Offsets are padded to ten digits so every xref line has the fixed width PDF readers
        // expect.
        offsets.forEach { pdf.append("%010d 00000 n \n".format(it)) }
        // startxref gives the byte offset of the xref keyword recorded above.
        pdf.append("trailer\n<< /Size ${objects.size + 1} /Root 1 0 R >>\nstartxref\n$xref\n%%EOF\n")
        out.write(pdf.toString().toByteArray(Charsets.ISO_8859_1))
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowPdfDocument::class])
class ArchivePurchaseTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val db = FirebaseFirestore.getInstance()
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Before
    fun setUp() = resetStandIns()

    /**
     * Blocks until the whole collection is read, so assertions see the writes the app has
     * finished.
     */
    private fun docs(collection: String) = runBlocking { db.collection(collection).get().await().documents }

    private fun user(id: String) = runBlocking { db.collection("users").document(id).get().await() }

    /** A buyer, the GPS package as the only active one, and 40 location points from each of three sellers. */
    private fun seed() = runBlocking {
        // commit writes synchronously, so the app sees the buyer as logged in when it launches.
        context.getSharedPreferences("databridge", Context.MODE_PRIVATE).edit()
            .putBoolean("buyer_logged_in", true).putString("buyer_id", "b1").commit()
        db.collection("company_verification").add(
            mapOf("buyerId" to "b1", "companyName" to "Firma GmbH", "address" to "Hauptstr. 1", "vatId" to "DE1", "email" to "b1@firma.example")
        ).await()
        // Switching the other packages off leaves the GPS package as the only one on offer.
        listOf("activity_recognition", "speed_test", "mobility_bundle", "device_health_bundle", "connectivity_bundle")
            .forEach { db.collection("marketplace_packages").document(it).set(mapOf("active" to false)).await() }
        db.collection("marketplace_packages").document("gps_location_basic").set(
            mapOf("name" to "GPS Location Analytics", "basePrice" to 0.010, "active" to true, "dataType" to "location", "minPurchase" to 100)
        ).await()
        // s2 sold longest ago, so fair rotation serves it first.
        listOf("s1" to 300L, "s2" to 100L, "s3" to 200L).forEach { (id, lastSale) ->
            db.collection("users").document(id).set(
                mapOf("email" to "$id@mail.example", "actualEarnings" to 0.0, "totalEarned" to if (id == "s1") 199.5 else 0.0, "lastSaleAt" to Timestamp(lastSale, 0))
            ).await()
            // Forty location points per seller, 120 in all, with distinct timestamps 1000 to 1039.
            repeat(40) { n ->
                db.collection("collected_data").document("$id-$n")
                    .set(mapOf("userId" to id, "dataType" to "location", "latitude" to 52.5, "timestamp" to Timestamp(1000L + n, 0))).await()
            }
        }
    }

    /**
     * Launches the app with the seeded buyer and switches to the named tab.
     */
    private fun openTab(tab: String): ActivityScenario<MainActivity> {
        val scenario = launchApp()
        rule.onNodeWithText(tab).performClick()
        return scenario
    }

    /** Waits while the coroutines on Dispatchers.Main and IO run. */
    private fun until(condition: () -> Boolean) = rule.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    private fun waitFor(text: String) = until { rule.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun archiveRefusesTooManyPointsAndRecordsAPaidPurchase() {
        seed()
        openTab("Archiv")
        waitFor("0.0050€/Punkt") // half of the 0.010 base price
        rule.onNodeWithText("Kaufen (50% Rabatt)").performClick()
        // The dialog starts at the 1000 points worth 5 EUR; only 120 exist.
        rule.onNodeWithText("Kaufen: 5.00€").performClick()
        // The refusal is shown only as a toast; the next line checks that it recorded no purchase.
        until { ShadowToast.getTextOfLatestToast() == "Nicht genug Daten: 120 von 1000 verfuegbar" }
        assertTrue(docs("purchases").isEmpty())

        // The next PaymentSheet result is set to Completed, so this attempt is treated as paid.
        PaymentSheet.nextResult = PaymentSheetResult.Completed
        rule.onNodeWithText("Kaufen (50% Rabatt)").performClick()
        // With 100 in the dialog's only text field, the order fits the 120 seeded points.
        rule.onNode(hasSetTextAction()).performTextReplacement("100")
        rule.onNodeWithText("Kaufen: 5.00€").performClick()
        // Four mails mean the whole flow finished: one to the buyer and one to each of the three
        // sellers.
        until { docs("mail").size == 4 }

        val purchase = docs("purchases").single()
        assertEquals("b1", purchase.getString("buyerId"))
        assertEquals("location", purchase.getString("dataType"))
        assertEquals(5.0, purchase.getDouble("price")!!, 1e-9)
        assertEquals(100L, purchase.getLong("actualPoints"))
        assertEquals(100, (purchase.get("dataPointIds") as List<*>).size)
        // Half of the 5 EUR over 100 points: 0.025 each; s2 (oldest sale) gets the 34th point.
        assertEquals(0.85, user("s2").getDouble("actualEarnings")!!, 1e-9)
        // Rotation order is s2, s3, s1 by lastSaleAt, so 100 points split 34, 33, 33; s3 also gets
        // 0.825. s1 started at 199.5 total earned and is expected to hold the bronze badge.
        assertEquals(0.825, user("s1").getDouble("actualEarnings")!!, 1e-9)
        assertEquals("bronze", user("s1").getString("badge"))
        assertEquals(
            setOf("b1@firma.example", "s1@mail.example", "s2@mail.example", "s3@mail.example"),
            docs("mail").map { it.getString("to") }.toSet()
        )
        // The stored csvUrl is a file Uri; the file has one line more than the 100 points bought.
        val csv = File(android.net.Uri.parse(purchase.getString("csvUrl")).path!!).readLines()
        assertEquals(101, csv.size)
        // The invoice is found in the cache directory by its name prefix; the parentheses come
        // from ShadowPdfDocument, which wraps each drawn string in them.
        assertTrue(context.cacheDir.listFiles()!!.single { it.name.startsWith("invoice_DB-") }.readText().contains("(5.00 EUR)"))
    }

    @Test
    fun invoiceTotalsReadFirestoreNumbers() {
        // Firestore gives whole numbers back as Long: 5 EUR for 100 points is 0.05 EUR a point.
        val purchase = mapOf("packageTitle" to "GPS", "price" to 5L, "filters" to mapOf("quantity" to 100L))
        // Calls the generator directly with a map shaped like a Firestore purchase, with Long
        // values, and reads the written PDF back as text.
        val pdf = InvoiceGenerator.generateInvoicePDF(context, purchase, "Firma GmbH", "Hauptstr. 1", "DE1").readText()
        // The text is passed as the assertion message, so a failure names the missing string.
        listOf("(100 Datenpunkte)", "(0.0500 EUR)", "(5.00 EUR)", "(USt-ID: DE1)").forEach { assertTrue(it, pdf.contains(it)) }
    }

    @Test
    fun purchasesTabOpensTheCsvAndSavesOneReviewWithStars() {
        seed()
        runBlocking {
            // Seeds a finished, not yet reviewed purchase whose CSV path points into filesDir.
            db.collection("purchases").document("p1").set(
                mapOf("buyerId" to "b1", "packageId" to "gps_location_basic", "packageTitle" to "GPS Location Analytics",
                    "price" to 5.0, "actualPoints" to 100, "purchasedAt" to Timestamp.now(), "status" to "completed",
                    "csvUrl" to android.net.Uri.fromFile(File(context.filesDir, "purchase_p1.csv")).toString(), "hasReview" to false, "filters" to mapOf("quantity" to 100))
            ).await()
        }
        val scenario = openTab("Kaeufe")
        waitFor("GPS Location Analytics")
        rule.onNodeWithText("CSV herunterladen").performClick()
        scenario.onActivity {
            val intent = shadowOf(it).nextStartedActivity
            // The file Uri reaches the viewer as a FileProvider content Uri with the CSV MIME
            // type.
            assertEquals("content://com.fenrozo.app.fileprovider/files/purchase_p1.csv" to "text/csv", intent.data.toString() to intent.type)
            assertTrue(intent.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        }

        rule.onNodeWithText("Bewerten").performClick()
        // Submitting needs a star rating first.
        rule.onNodeWithText("Bewertung abgeben").assertIsNotEnabled() // no stars yet
        rule.onNodeWithContentDescription("4 Sterne").performClick()
        rule.onNodeWithText("Bewertung abgeben").performClick()
        waitFor("Bewertet")
        rule.onNodeWithText("Bewertet").performClick()
        // Once reviewed, the button no longer opens the review dialog.
        rule.onNodeWithText("Bewertung abgeben").assertDoesNotExist()
        assertEquals(4L, docs("reviews").single().getLong("rating"))
        assertEquals(true, docs("purchases").single().getBoolean("hasReview"))

        rule.onNodeWithText("Bewertungen").performClick()
        // The reviews tab shows the saved rating as " 4/5".
        waitFor(" 4/5")
    }

    @Test
    fun distributionSplitsHalfThePriceInRotationAndSkipsBoughtPoints() = runBlocking {
        seed()
        // A refused credit for s1, the last in rotation, leaves the sellers credited before it unpaid too.
        db.refuse = { path, write -> write && path == "users/s1" }
        // The failed credit makes the whole distribution report failure.
        assertFalse(FairDistribution.distributeEarnings(10.0, 100, "location", "b1", db).success)
        db.refuse = null
        // No seller keeps a credit from the failed run.
        assertEquals(listOf(0.0, 0.0, 0.0), listOf("s1", "s2", "s3").map { user(it).getDouble("actualEarnings") })
        val first = FairDistribution.distributeEarnings(10.0, 100, "location", "b1", db)
        // 50 % pool of 10 EUR over 100 points.
        assertEquals(5.0, first.totalEarned, 1e-9)

        // Recording the bought point ids makes the next distribution for this buyer skip them.
        db.collection("purchases").add(mapOf("buyerId" to "b1", "dataType" to "location", "dataPointIds" to first.dataPointIds)).await()
        // 100 points are requested again, but only 20 of the 120 are still unbought.
        val second = FairDistribution.distributeEarnings(2.0, 100, "location", "b1", db)
        // Only the 20 points not bought yet are left; they carry the whole 1 EUR pool.
        assertEquals(20, second.totalPoints)
        assertTrue(second.dataPointIds.none { it in first.dataPointIds })
        // The 1 EUR pool is spread over the 20 points actually served: 1.0 / 20 = 0.05, not 1.0 /
        // 100.
        assertEquals(0.05, second.pricePerPoint, 1e-9)

        // Paid for a type nobody collected: the distribution's message reaches PaymentSheetHelper's error toast.
        db.collection("marketplace_packages").document("steps").set(mapOf("dataType" to "steps")).await()
        val request = PaymentIntentRequest("steps", "Steps", 5.0, "b1", mapOf("quantity" to 100))
        // No seller has steps data, so recordPaidPurchase throws the distribution's own message.
        assertEquals("No users with dataType steps found", runCatching { recordPaidPurchase(context, db, request) }.exceptionOrNull()?.message)
        // The failed recording adds no purchase; the one document is the purchase written above.
        assertEquals(1, docs("purchases").size)
    }
}
