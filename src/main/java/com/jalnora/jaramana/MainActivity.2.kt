package com.jalnora.jaramana

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ─── شاشة الصيانة ───────────────────────────────────────────────────────────

@Composable
fun MaintenanceScreen(message: String = "") {
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080818)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            Text("🔧", fontSize = 64.sp)
            Text(
                "التطبيق تحت الصيانة",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            // A blank message, including the default empty string, shows the fallback text instead
            // of an empty line.
            Text(
                message.ifBlank { "سنعود قريباً..." },
                color = Color.Gray,
                fontSize = 14.sp,
            )
        }
    }
}

// ─── شاشة التحديث الإجباري ──────────────────────────────────────────────────

@Composable
fun ForceUpdateScreen(playStoreUrl: String = "") {
    // The context is read here during composition, because the click lambda below is not
    // composable and cannot read LocalContext itself.
    val context = LocalContext.current
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF080818)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp),
            modifier = Modifier.padding(32.dp),
        ) {
            Text("⬆️", fontSize = 64.sp)
            Text(
                "يتوفر تحديث جديد",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Bold,
            )
            Text(
                "يرجى تحديث التطبيق للاستمرار",
                color = Color.Gray,
                fontSize = 14.sp,
            )
            // Modifier order matters: clip comes before background and clickable, so the fill and
            // ripple keep the rounded shape. Padding comes last, so it sits inside the clickable
            // area and the whole button responds to taps.
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(16.dp))
                    .background(Color(0xFFC9A84C))
                    .clickable {
                        // ifBlank also treats a whitespace-only URL as missing, so any blank value
                        // opens the store page for this app's own package id through the market
                        // scheme.
                        val url = playStoreUrl.ifBlank {
                            "market://details?id=com.jalnora.jaramana"
                        }
                        context.startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        )
                    }
                    .padding(horizontal = 32.dp, vertical = 14.dp),
            ) {
                Text(
                    "تحديث الآن",
                    color = Color.Black,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
