package com.fenrozo.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Locale

/** One row of the purchases tab: title, points, date, price badge, CSV download and review button. */
@Composable
fun PurchaseCard(purchase: Purchase, onDownload: () -> Unit, onReviewClick: () -> Unit) {
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                Column(modifier = Modifier.weight(1f)) {
                    Text(purchase.packageTitle, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Text("${purchase.actualPoints} Datenpunkte", fontSize = 14.sp, color = Color.Gray)
                    purchase.purchasedAt?.let {
                        Text(SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.GERMAN).format(it.toDate()), fontSize = 12.sp, color = Color.Gray)
                    }
                }
                Surface(color = Color(0x2010B981), shape = RoundedCornerShape(8.dp)) {
                    PurchaseCardPriceContent(purchase)()
                }
            }
            Text("Status: ${purchase.status}", fontSize = 12.sp, color = Color.Gray)
            Spacer(Modifier.height(12.dp))
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                OutlinedButton(onClick = onDownload, enabled = purchase.csvUrl.isNotEmpty(), modifier = Modifier.weight(1f)) {
                    Text("CSV herunterladen")
                }
                Button(onClick = onReviewClick, modifier = Modifier.weight(1f)) {
                    PurchaseCardButtonContent(purchase)(this)
                }
            }
        }
    }
}
