/*
 * Holds two shared navigation controls: a full-width top bar row and a round back button. The bar
 * lays out back button, title and actions with SpaceBetween, so the title sits between whatever
 * the two ends take up. Both controls label their back action "رجوع" for accessibility.
 */
package com.jalnora.jaramana.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** A screen's top bar: back, its title, and its own actions at the end. */
@Composable
fun ScreenTopBar(
    title: String,
    onBack: () -> Unit,
    modifier: Modifier = Modifier.padding(horizontal = 8.dp, vertical = 4.dp),
    actions: @Composable RowScope.() -> Unit = { Spacer(Modifier.width(48.dp)) }
) {
    // fillMaxWidth is always added to the caller's modifier, while passing any modifier replaces
    // the default horizontal and vertical padding.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        IconButton(onClick = onBack) {
            Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "رجوع",
                tint = MaterialTheme.colorScheme.onSurface)
        }
        Text(title, color = MaterialTheme.colorScheme.onSurface,
            fontSize = 18.sp, fontWeight = FontWeight.Bold)
        // The default actions are a 48dp spacer, roughly matching the back button's width, so the
        // title stays near the centre when a screen has no actions. Callers that pass their own
        // actions add such a spacer themselves when they want the same balance, as CartScreen
        // does.
        actions()
    }
}

/** The round back button of the profile screens. */
@Composable
fun RoundBackButton(onBack: () -> Unit) {
    // This is a clickable Box with a text arrow rather than an IconButton, so the semantics
    // modifier supplies the content description that an Icon would otherwise carry.
    Box(
        modifier = Modifier
            .size(42.dp)
            .clip(CircleShape)
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.13f))
            .border(1.dp, MaterialTheme.colorScheme.onSurface.copy(alpha = 0.19f), CircleShape)
            .clickable { onBack() }
            .semantics { contentDescription = "رجوع" },
        contentAlignment = Alignment.Center
    ) {
        Text("←", color = MaterialTheme.colorScheme.onSurface, fontSize = 18.sp)
    }
}
