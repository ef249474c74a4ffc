/*
 * Renders the analytics tab of the store dashboard as one LazyColumn driven by
 * AnalyticsViewModel's state. The date range lives in local state, and any change of store, token
 * or either date runs load again. Tapping a top product calls loadProductViews for that product
 * and expands its row under the product-views fields of the state. Two date picker dialogs are
 * composed beside the list, and their confirm buttons receive the range holders, the UTC formatter
 * and their open flags.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DatePickerDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDatePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * Analytics tab: a from/to date range (yyyy-MM-dd; empty means the last 30 days), the visit
 * summary, daily visits, top products (a tap shows that product's daily views) and top offers.
 */
@Composable
internal fun DashboardAnalyticsTab(state: DashboardState, brandColor: Color, analyticsViewModel: AnalyticsViewModel) {
    val aState by analyticsViewModel.state.collectAsState()
    // An empty string means that end has not been picked: load then gets null, and the buttons
    // show the dates from the ViewModel state instead.
    val fromDate = remember { mutableStateOf("") }
    val toDate = remember { mutableStateOf("") }
    val showFromPicker = remember { mutableStateOf(false) }
    val showToPicker = remember { mutableStateOf(false) }
    // Which top product row is expanded, matched by productId; only one at a time, and null for
    // none.
    val selectedProduct = remember { mutableStateOf<TopProduct?>(null) }
    // The pickers give UTC midnight, so the date is written in UTC.
    val dateFormat = remember { SimpleDateFormat("yyyy-MM-dd", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") } }
    // Picker states live outside the dialogs, so reopening a picker shows the date last chosen in
    // it rather than resetting.
    val fromPickerState = rememberDatePickerState()
    val toPickerState = rememberDatePickerState()

    // Keyed on store, token and both dates, so the first composition and every change to any of
    // them call load again; recompositions that leave the keys alone do not.
    LaunchedEffect(state.storeId, state.token, fromDate.value, toDate.value) {
        // A new range rebuilds the state without the open product's views, so the product closes.
        selectedProduct.value = null
        analyticsViewModel.load(state.storeId, state.token, fromDate.value.ifBlank { null }, toDate.value.ifBlank { null })
    }

    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        contentPadding = PaddingValues(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.CenterVertically) {
                OutlinedButton(onClick = { showFromPicker.value = true }) {
                    Text("من: ${fromDate.value.ifBlank { aState.fromDate }}", fontSize = 12.sp)
                }
                OutlinedButton(onClick = { showToPicker.value = true }) {
                    Text("إلى: ${toDate.value.ifBlank { aState.toDate }}", fontSize = 12.sp)
                }
            }
        }
        // The spinner and the error are separate items added above the sections. The sections are
        // drawn from whatever summary and lists the state holds at that time.
        if (aState.isLoading) {
            item { CircularProgressIndicator(modifier = Modifier.size(24.dp), color = brandColor) }
        }
        aState.error?.let { err -> item { Text(err, color = MaterialTheme.colorScheme.error, fontSize = 13.sp) } }
        item {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                StatCard(Modifier.weight(1f), "👁", aState.summary.today.toString(), "زيارات اليوم", null, brandColor)
                StatCard(Modifier.weight(1f), "📅", aState.summary.week.toString(), "هذا الأسبوع", null, brandColor)
                StatCard(Modifier.weight(1f), "📊", aState.summary.total.toString(), "الإجمالي", null, brandColor)
            }
        }
        item { SectionTitle("الزيارات اليومية") }
        if (aState.dailyVisits.isEmpty()) item { EmptyLine() }
        // maxOf over the whole list runs again for each row. It cannot throw here because items
        // only calls this for a non-empty list, and every bar is scaled to the day with the most
        // visits.
        items(aState.dailyVisits) { v -> CountBar(v.day, v.count, aState.dailyVisits.maxOf { it.count }, brandColor) }

        item { SectionTitle("أكثر المنتجات مشاهدة") }
        if (aState.topProducts.isEmpty()) item { EmptyLine() }
        items(aState.topProducts) { p ->
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(MaterialTheme.colorScheme.surface)
                    .clickable {
                        // The selection is set before the load, so the row expands at once and its
                        // content then follows the product-views fields of the state. Tapping
                        // another product moves the expansion there. The dates follow the same
                        // blank-to-null rule as load.
                        selectedProduct.value = p
                        analyticsViewModel.loadProductViews(p.productId, fromDate.value.ifBlank { null }, toDate.value.ifBlank { null })
                    }
                    .padding(10.dp)
            ) {
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                    Text(p.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, modifier = Modifier.weight(1f))
                    Text("${p.views} مشاهدة", color = brandColor, fontSize = 13.sp)
                }
                if (selectedProduct.value?.productId == p.productId) {
                    val views = aState.selectedProductViews
                    // Order matters: a running product load wins, then any loaded views. Null
                    // views with no load running show the failure text.
                    when {
                        aState.isLoadingProductViews -> CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                        views != null -> {
                            Text("مشاهدات المنتج: ${views.total}", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                            // maxOfOrNull avoids the exception maxOf throws on an empty list; with
                            // no days, the forEach below draws nothing.
                            val max = views.dailyViews.maxOfOrNull { it.count } ?: 0
                            views.dailyViews.forEach { CountBar(it.day, it.count, max, brandColor) }
                        }
                        else -> Text("تعذّر جلب مشاهدات المنتج", color = MaterialTheme.colorScheme.error, fontSize = 12.sp)
                    }
                }
            }
        }

        item { SectionTitle("أكثر العروض مشاهدة") }
        if (aState.topOffers.isEmpty()) item { EmptyLine() }
        items(aState.topOffers) { o ->
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
                Text(o.title, color = MaterialTheme.colorScheme.onSurface, fontSize = 13.sp, modifier = Modifier.weight(1f))
                Text("${o.views} مشاهدة", color = brandColor, fontSize = 13.sp)
            }
        }
    }

    // Each dialog is composed only while its flag is true. Both the confirm and the cancel button
    // get that flag, and the confirm button also gets the picker state, the UTC formatter and the
    // date holder for its end of the range.
    if (showFromPicker.value) {
        DatePickerDialog(
            onDismissRequest = { showFromPicker.value = false },
            confirmButton = { FromDateConfirmButton(fromPickerState, dateFormat, fromDate, showFromPicker) },
            dismissButton = { FromDateCancelButton(showFromPicker) }
        ) { FromDatePicker(fromPickerState) }
    }
    if (showToPicker.value) {
        DatePickerDialog(
            onDismissRequest = { showToPicker.value = false },
            confirmButton = { ToDateConfirmButton(toPickerState, dateFormat, toDate, showToPicker) },
            dismissButton = { ToDateCancelButton(showToPicker) }
        ) { ToDatePicker(toPickerState) }
    }
}

@Composable
private fun SectionTitle(text: String) {
    Text(text, color = MaterialTheme.colorScheme.onSurface, fontSize = 15.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun EmptyLine() {
    Text("لا توجد بيانات", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
}

/** One day's count with a bar scaled to the largest count. */
@Composable
private fun CountBar(day: String, count: Int, max: Int, color: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // A fixed 80dp label column lines the bars up across rows.
        Text(day, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, modifier = Modifier.width(80.dp))
        Box(modifier = Modifier.weight(1f)) {
            // The bar fills count / max of the remaining width. For example, count 5 with max 20
            // gives 0.25, and the top day gives 1.0; max 0 gives an empty bar instead of a
            // division by zero.
            Box(
                Modifier
                    .fillMaxWidth(if (max > 0) count.toFloat() / max else 0f)
                    .height(10.dp)
                    .clip(RoundedCornerShape(5.dp))
                    .background(color)
            )
        }
        Text(count.toString(), color = MaterialTheme.colorScheme.onSurface, fontSize = 11.sp)
    }
}
