/*
 * Shows one PayoutRecord as a clickable card with its date, status, gross amount, fee and net
 * amount. A click builds PayoutHistoryCardOpenAction for the record and invokes the function it
 * yields.
 */
package com.fenrozo.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import java.text.SimpleDateFormat
import java.util.Locale

/** One payout of the history; a click opens its Verdienstnachweis. */
@Composable
fun PayoutHistoryCard(record: PayoutRecord, context: Context) {
    Card(onClick = { PayoutHistoryCardOpenAction(record, context)() }, modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                // A missing createdAt shows an empty date. Dates use the German day.month.year
                // pattern.
                Text(record.createdAt?.let { SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(it.toDate()) } ?: "", fontWeight = FontWeight.Bold)
                // Only the status "paid" counts as paid. Any other value, including an empty one,
                // shows as in progress in the second colour.
                Text(if (record.status == "paid") "Ausgezahlt" else "In Bearbeitung", color = if (record.status == "paid") Color(0xFF10B981) else Color(0xFFF59E0B))
            }
            // String.format without a locale uses the device default, so the decimal separator
            // follows the device, unlike the fixed German date.
            Text("Auszahlung: ${String.format("%.2f", record.amount)}EUR, Gebuehr: ${String.format("%.2f", record.fee)}EUR", style = MaterialTheme.typography.bodySmall)
            Text("Erhalten: ${String.format("%.2f", record.netAmount)}EUR", fontWeight = FontWeight.SemiBold)
            Text("Verdienstnachweis (PDF) oeffnen", style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.primary)
        }
    }
}
