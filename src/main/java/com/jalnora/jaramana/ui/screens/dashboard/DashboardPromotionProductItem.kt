/*
 * Builds one cell of the promotion product grid. The grid item function creates a
 * DashboardPromotionProductItem from the filtered list, the brand colour and two MutableStates
 * shared with the caller, then calls its invoke with the item scope and index. invoke reads the
 * product at that index, picks an image, and compares ids with selectedProduct to style the cell.
 * A tap writes selectedProduct first and then sets showProductSearch to false, so the caller's
 * recomposition sees both changes.
 */
package com.jalnora.jaramana.ui.screens.dashboard

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.jalnora.jaramana.data.model.Product
import org.json.JSONArray

/** One cell of the promotion tab's product grid; DashboardPromotionProductItem draws it. */
@Composable
internal fun LazyGridItemScope.DashboardPromotionGridItem(
    filtered: List<Product>,
    brandColor: Color,
    selectedProduct: MutableState<Product?>,
    showProductSearch: MutableState<Boolean>,
    index: Int,
) {
    // The object is rebuilt on every composition and keeps nothing beyond references to the states
    // passed in.
    DashboardPromotionProductItem(filtered, brandColor, selectedProduct, showProductSearch).invoke(this, index)
}

/**
 * Grid item of the promotion tab's product picker. Shows the product's
 * image (`imageUrl`, else the first entry of the `images` JSON array),
 * highlights the selected product, and on pick stores the product in
 * `selectedProduct` and closes the search panel.
 */
private class DashboardPromotionProductItem(
    private val filtered: List<Product>,
    private val brandColor: Color,
    private val selectedProduct: MutableState<Product?>,
    private val showProductSearch: MutableState<Boolean>,
) {
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // index must lie within filtered, or this throws IndexOutOfBoundsException.
        val p = filtered[index]
        // Any non-null imageUrl is used as is; the images JSON is parsed only when imageUrl is
        // null.
        val firstImg = p.imageUrl ?: try {
            // For example, images ["a.jpg","b.jpg"] gives "a.jpg", a null images field parses as
            // "[]" and gives null, and malformed text throws, which the catch turns into null.
            val arr = JSONArray(p.images ?: "[]"); if (arr.length() > 0) arr.optString(0, null) else null
        } catch (_: Exception) { null }
        // Matching by id rather than object equality keeps a cell highlighted even when the stored
        // product is a different instance with the same id.
        val isSelected = selectedProduct.value?.id == p.id
        // clip comes before background so the fill follows the rounded shape; clickable comes
        // before padding so the padded area also takes taps.
        Column(
            modifier = Modifier
                .clip(RoundedCornerShape(10.dp))
                .background(if (isSelected) brandColor.copy(alpha = 0.25f) else MaterialTheme.colorScheme.surface)
                .border(1.dp, if (isSelected) brandColor else MaterialTheme.colorScheme.outline, RoundedCornerShape(10.dp))
                .clickable { selectedProduct.value = p; showProductSearch.value = false }
                .padding(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Top,
        ) {
            Box(Modifier.size(60.dp).clip(RoundedCornerShape(8.dp)).background(MaterialTheme.colorScheme.background)) {
                // Crop fills the 60dp square and cuts off the edges of non-square images; with no
                // image URL, an emoji placeholder is centred instead.
                if (firstImg != null) AsyncImage(model = firstImg, contentDescription = null, modifier = Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                else Text("📦", modifier = Modifier.align(Alignment.Center), fontSize = 24.sp)
            }
            Text(p.name, color = MaterialTheme.colorScheme.onSurface, fontSize = 10.sp, textAlign = TextAlign.Center, maxLines = 1, overflow = TextOverflow.Ellipsis, modifier = Modifier.fillMaxWidth())
        }
    }
}
