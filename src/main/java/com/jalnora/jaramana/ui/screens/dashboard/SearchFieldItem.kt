/*
 * Draws a full-width, single-line search box whose text lives in a MutableState<String> owned by
 * the caller. Each keystroke is written straight into searchQuery.value, so every reader of that
 * state recomposes with the new text. SearchFieldItem holds the color and state so a lazy list
 * item can draw the box through Content(). The border tint and the clear icon both test
 * isNotBlank(), so a query of only spaces looks the same as an empty one.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class SearchFieldItem(
    private val brandColor: Color,
    private val searchQuery: MutableState<String>
) {
    @Composable
    fun LazyItemScope.Content() {
        SearchFieldContent(
            brandColor = brandColor,
            searchQuery = searchQuery
        )
    }
}

@Composable
private fun SearchFieldContent(
    brandColor: Color,
    searchQuery: MutableState<String>
) {
    // The Box supplies the rounded background and border. The TextField's container and indicator
    // colors are transparent, so only the Box's 14dp shape shows. If they were not transparent, a
    // default fill and underline would be drawn inside the border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(14.dp))
            .background(MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f))
            .border(
                1.dp,
                if (searchQuery.value.isNotBlank()) brandColor.copy(alpha = 0.5f)
                else MaterialTheme.colorScheme.onSurface.copy(alpha = 0.19f),
                RoundedCornerShape(14.dp)
            )
    ) {
        // onValueChange stores the raw text without trimming, so leading or trailing spaces stay
        // in the shared state. The text style aligns to the end with right-to-left direction,
        // which places the text on the right-hand side. The placeholder and clear icon are drawn
        // by ProductSearchFieldParts, and the clear icon receives the same searchQuery state.
        TextField(
            value = searchQuery.value,
            onValueChange = { searchQuery.value = it },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true,
            placeholder = { ProductSearchFieldParts.SearchHintText() },
            // The clear icon slot is only present while a query is entered
            trailingIcon = if (searchQuery.value.isNotBlank()) {
                { ProductSearchFieldParts.ClearSearchIcon(searchQuery = searchQuery) }
            } else null,
            colors = TextFieldDefaults.colors(
                focusedTextColor = MaterialTheme.colorScheme.onSurface,
                unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                cursorColor = brandColor
            ),
            textStyle = TextStyle(
                color = MaterialTheme.colorScheme.onSurface,
                fontSize = 14.sp,
                textAlign = androidx.compose.ui.text.style.TextAlign.End,
                textDirection = androidx.compose.ui.text.style.TextDirection.Rtl
            )
        )
    }
}
