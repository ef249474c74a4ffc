/*
 * Shows one product for the given store and product ids, loaded through ProductViewModel when the
 * screen enters or the ids change. The screen reads three streams: the view model's product state,
 * the delivery flag, and the shared CartManager items that drive the cart badge. The body is a
 * spinner, an error with retry, or a scrolling list. That list holds the gallery, thumbnails,
 * details, an optional delivery note and an add-to-cart button. Gallery URLs come from
 * galleryImages, while the selected index lives in the view model. A local previewUrl opens
 * ImagePreviewDialog over everything and clears it on dismiss.
 */
package com.jalnora.jaramana.ui.screens.product

import androidx.compose.runtime.setValue
import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.ScreenTopBar
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.google.gson.Gson
import com.jalnora.jaramana.data.model.CartItem
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.ui.components.ImagePreviewDialog
import com.jalnora.jaramana.ui.shared.savedCurrency
import com.jalnora.jaramana.utils.CartManager

// ─────────────────────────────────────────────────────────────────────────────
//  Product Screen — gallery, details, full-screen preview and add to cart
// ─────────────────────────────────────────────────────────────────────────────

@Composable
fun ProductScreen(
    storeId: Int,
    productId: Int,
    onBackClick: () -> Unit,
    onStoreClick: () -> Unit,
    onCartClick: () -> Unit,
    viewModel: ProductViewModel = hiltViewModel()
) {
    // Each emission recomposes the screen. Loading, error, product and selectedImageIndex all come
    // from this one state.
    val state by viewModel.state.collectAsState()
    // Only decides whether the delivery note item is added to the list.
    val deliveryEnabled by viewModel.deliveryEnabled.collectAsState()
    // Collecting the cart items makes the badge recompose when the cart changes, even though the
    // count shown is read from itemCount.
    val cartItems by CartManager.items.collectAsState()
    val context = LocalContext.current

    // Keyed on both ids, so the load and the view tracking run once per product shown, not on
    // every recomposition. The retry button calls loadProduct alone, so a retry does not record a
    // second view.
    LaunchedEffect(storeId, productId) {
        viewModel.loadProduct(storeId, productId)
        viewModel.trackView(storeId, productId)
    }

    // The image shown full screen, or null when the preview is closed.
    var previewUrl by remember { mutableStateOf<String?>(null) }
    // Read once from the theme and reused by the thumbnail border, the details item and the cart
    // button.
    val brandColor = MaterialTheme.colorScheme.primary
    // Used only as the currency fallback when the product has no currencySymbol. Its value is read
    // at tap time through state.value.
    val currency = savedCurrency()

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        // ── Top bar ──────────────────────────────────────────────────────────
        ScreenTopBar("تفاصيل المنتج", onBackClick) {
            IconButton(onClick = onCartClick) {
                // An empty list forces 0 without asking CartManager, and the badge is drawn only
                // for a positive count.
                val count = if (cartItems.isEmpty()) 0 else CartManager.itemCount
                BadgedBox(badge = { if (count > 0) Badge { Text("$count") } }) {
                    Icon(Icons.Filled.ShoppingCart, contentDescription = "السلة",
                        tint = MaterialTheme.colorScheme.onSurface)
                }
            }
        }

        // weight(1f) gives the body all the height below the top bar, so the LazyColumn scrolls
        // inside it instead of the whole column.
        Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
            // Copied into a local val so the else branch can smart cast it to non-null, which the
            // delegated state.product does not allow.
            val product = state.product
            // Loading is checked first. After that, a null product covers both a failed load and
            // one that has not produced data yet.
            when {
                state.isLoading -> CircularProgressIndicator(
                    modifier = Modifier.align(Alignment.Center),
                    color = MaterialTheme.colorScheme.primary
                )
                product == null -> Column(
                    modifier = Modifier.align(Alignment.Center).padding(24.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // The fixed message is shown when no product arrived but no error text was
                    // set.
                    Text(state.error ?: "تعذّر تحميل المنتج", color = MaterialTheme.colorScheme.error, fontSize = 14.sp)
                    Button(
                        onClick = { viewModel.loadProduct(storeId, productId) },
                        colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary)
                    ) { Text("إعادة المحاولة") }
                }
                else -> {
                    // Keyed on the two image fields, so the JSON is parsed again only when they
                    // change, not on each recomposition.
                    val images = remember(product.images, product.imageUrl) { galleryImages(product) }
                    // An out-of-range index, such as one kept from a product with more images,
                    // falls back to the first URL. current is null only when the list is empty.
                    val current = images.getOrNull(state.selectedImageIndex) ?: images.firstOrNull()
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        // ── Gallery ──────────────────────────────────────────
                        item {
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(280.dp)
                                    .background(MaterialTheme.colorScheme.surfaceVariant),
                                contentAlignment = Alignment.Center
                            ) {
                                // Tapping the main image sets previewUrl, which opens the
                                // full-screen dialog drawn at the end of ProductScreen.
                                if (current != null) {
                                    AsyncImage(
                                        model = current,
                                        contentDescription = "صورة المنتج",
                                        modifier = Modifier.fillMaxSize().clickable { previewUrl = current },
                                        contentScale = ContentScale.Crop
                                    )
                                } else {
                                    // The placeholder is shown when neither the images JSON nor
                                    // imageUrl gave a usable URL.
                                    Text("📦", fontSize = 48.sp)
                                }
                            }
                        }
                        // The thumbnail strip is added only when there are two or more images. A
                        // single image has nothing to pick from.
                        if (images.size > 1) {
                            item {
                                LazyRow(
                                    modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
                                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                                    contentPadding = PaddingValues(horizontal = 16.dp)
                                ) {
                                    // The index passed to selectImage points into the same images
                                    // list that current is read from, so the main image follows
                                    // the tap.
                                    itemsIndexed(images) { index, url ->
                                        val selected = url == current
                                        AsyncImage(
                                            model = url,
                                            contentDescription = "صورة ${index + 1}",
                                            modifier = Modifier
                                                .size(64.dp)
                                                .clip(RoundedCornerShape(10.dp))
                                                .border(
                                                    if (selected) 2.dp else 1.dp,
                                                    if (selected) brandColor else MaterialTheme.colorScheme.outline,
                                                    RoundedCornerShape(10.dp)
                                                )
                                                .clickable { viewModel.selectImage(index) },
                                            contentScale = ContentScale.Crop
                                        )
                                    }
                                }
                            }
                        }

                        // ── Name, price, store chip, description ────────────
                        item {
                            // Content is called with the ProductDetailsItem instance as receiver,
                            // built from this product, the brand color and the store callback.
                            with(ProductDetailsItem(product, brandColor, onStoreClick)) { Content() }
                        }

                        // The note appears only while the view model's delivery flag is true.
                        if (deliveryEnabled) {
                            item {
                                Text("🚚 التوصيل متاح", color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 13.sp, modifier = Modifier.padding(horizontal = 16.dp))
                            }
                        }

                        // ── Add to cart ─────────────────────────────────────
                        item {
                            // Each tap adds one CartItem built from the product, filling gaps with
                            // fallbacks. The image is imageUrl, else the first gallery URL. The
                            // price is priceAfter, else price. The symbol is the product's, else
                            // the saved currency's. Name and WhatsApp fall back to "". The address
                            // is storeAddress, else city and street joined with "، " with nulls
                            // skipped: city "A" and street "B" give "A، B", and both null give "".
                            Button(
                                onClick = {
                                    CartManager.addItem(
                                        CartItem(
                                            productId      = product.id,
                                            productName    = product.name,
                                            productImage   = product.imageUrl ?: images.firstOrNull(),
                                            price          = product.priceAfter ?: product.price,
                                            currencySymbol = product.currencySymbol ?: currency.state.value.symbol,
                                            storeId        = product.storeId,
                                            storeName      = product.storeName ?: "",
                                            storeAddress   = product.storeAddress
                                                ?: listOfNotNull(product.storeCity, product.storeStreet).joinToString("، "),
                                            storeWhatsapp  = product.storeWhatsapp ?: ""
                                        )
                                    )
                                    Toast.makeText(context, "تمت الإضافة إلى السلة", Toast.LENGTH_SHORT).show()
                                },
                                modifier = Modifier.fillMaxWidth().padding(16.dp).height(52.dp),
                                shape = RoundedCornerShape(14.dp),
                                colors = ButtonDefaults.buttonColors(containerColor = brandColor)
                            ) {
                                Text("🛒 أضف إلى السلة", fontWeight = FontWeight.Bold)
                            }
                        }
                        // Trailing space so the button's bottom padding is not flush with the
                        // navigation bar.
                        item { Spacer(Modifier.height(16.dp)) }
                    }
                }
            }
        }
    }

    // Drawn after the main column so the dialog overlays it. Dismissing sets previewUrl to null,
    // which removes the dialog on the next recomposition.
    previewUrl?.let { url ->
        ImagePreviewDialog(imageUrl = url, onDismiss = { previewUrl = null })
    }
}

/**
 * The gallery's URLs: Product.images is a JSON array of URLs (it may be "" or missing), and the main
 * imageUrl stands in when it holds none.
 */
private fun galleryImages(product: Product): List<String> {
    // Gson returns null for a null or empty string, which the safe call turns into null. Malformed
    // JSON throws and is caught below.
    val list = try {
        Gson().fromJson(product.images, Array<String>::class.java)?.toList()
    } catch (_: Exception) {
        // Any failed or missing parse becomes an empty list, and blank entries are dropped.
        null
    }.orEmpty().filter { it.isNotBlank() }
    // The main imageUrl is used only when no usable JSON entries remain. For example, images
    // "[\"a\",\"\"]" gives ["a"]. images "" with imageUrl "m" gives ["m"]. Both empty give [].
    return list.ifEmpty { listOfNotNull(product.imageUrl?.takeIf { it.isNotBlank() }) }
}
