package com.fenrozo.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.StarBorder
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.google.firebase.Timestamp
import java.text.SimpleDateFormat
import java.util.Locale

/** One `reviews` document: its stars, package, comment and date. */
@Composable
fun ReviewCard(review: Map<String, Any>) {
    val rating = (review["rating"] as? Number)?.toInt() ?: 0
    Card(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(16.dp)) {
            Row {
                repeat(5) { index ->
                    Icon(
                        imageVector = if (index < rating) Icons.Default.Star else Icons.Default.StarBorder,
                        contentDescription = null,
                        modifier = Modifier.size(20.dp),
                        tint = if (index < rating) Color(0xFFFFC107) else Color.Gray
                    )
                }
                Text(" $rating/5", fontWeight = FontWeight.Bold)
            }
            Text("Paket: ${review["packageId"] ?: ""}", fontSize = 12.sp, color = Color.Gray)
            val comment = review["comment"] as? String ?: ""
            if (comment.isNotEmpty()) Text(comment, fontSize = 14.sp)
            (review["createdAt"] as? Timestamp)?.let {
                Text(SimpleDateFormat("dd.MM.yyyy", Locale.GERMAN).format(it.toDate()), fontSize = 12.sp, color = Color.Gray)
            }
        }
    }
}
