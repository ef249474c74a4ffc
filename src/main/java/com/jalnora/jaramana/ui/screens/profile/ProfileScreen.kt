/*
 * Renders the profile screen as one full-size Box with three layers: an animated Canvas backdrop,
 * a scrolling column with the avatar, the name header and the menu cards, and six drifting star
 * glyphs drawn on top. What the column shows depends on the state collected from ProfileViewModel.
 * The isLoggedIn flag picks the store-owner or guest avatar, the header and the first two cards,
 * and the contact and about cards follow in both cases. One infinite transition made at the top
 * drives the backdrop rotation, the avatar pulse and the star twinkle, and also the ring and star
 * animations declared further down. Navigation leaves through the callback parameters, except
 * logout, which calls the view model directly. CosmicCard is the shared clickable card, and each
 * card runs its own glow animation.
 */
package com.jalnora.jaramana.ui.screens.profile

import androidx.compose.runtime.getValue
import com.jalnora.jaramana.ui.components.RoundBackButton
import androidx.compose.animation.core.EaseInOutSine
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import coil.compose.AsyncImage
import com.jalnora.jaramana.ui.theme.ThemeColors
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

// ─────────────────────────────────────────────────────────────────
//  PROFILE SCREEN — Cosmic Theme
// ─────────────────────────────────────────────────────────────────

@Composable
fun ProfileScreen(
    onStoreLoginClick:  () -> Unit,
    onUserProfileClick: () -> Unit,
    onBack:             () -> Unit,
    onAboutClick:       () -> Unit = {},
    onContactClick:     () -> Unit = {},
    onRequestStore:     () -> Unit = {},
    onDashboardClick:   () -> Unit = {},
    viewModel: ProfileViewModel = hiltViewModel()
) {
    // Collecting the flow as State makes every new emission recompose the branches below that read
    // state.isLoggedIn, storeName, storeLogoUrl, userName, userRegion or userCity.
    val state by viewModel.state.collectAsState()

    // ── Animated background stars ──────────────────────────────
    val infiniteTransition = rememberInfiniteTransition(label = "profile_bg")
    // Goes linearly from 0 to 360 every 20000 ms. RepeatMode.Restart jumps from 360 back to 0,
    // which is the same angle, so the orbiting rings never visibly snap.
    val bgRotation by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(20000, easing = LinearEasing), RepeatMode.Restart),
        label = "bg_rotation"
    )
    // Scales the main avatar circle between 0.95 and 1.05. Each direction takes 2000 ms, and
    // Reverse makes it breathe back and forth.
    val pulse by infiniteTransition.animateFloat(
        initialValue = 0.95f, targetValue = 1.05f,
        animationSpec = infiniteRepeatable(
            tween(2000, easing = EaseInOutSine), RepeatMode.Reverse
        ), label = "pulse"
    )
    // One twinkle value is shared by all six floating stars, so they brighten and dim together.
    // Each star multiplies it by its own factor further down.
    val starTwinkle by infiniteTransition.animateFloat(
        initialValue = 0.3f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(1500, easing = EaseInOutSine), RepeatMode.Reverse
        ), label = "star"
    )

    // Children draw in order: the Canvas first, behind everything, then the content column, then
    // the floating stars above both.
    Box(modifier = Modifier.fillMaxSize()) {

        // ══════════ COSMIC BACKGROUND ══════════
        val profileBg = MaterialTheme.colorScheme.background
        // Theme colors are read here in composition because the Canvas draw lambda is not a
        // composable scope and cannot read MaterialTheme itself.
        val profilePrimary = MaterialTheme.colorScheme.primary
        val profileOnSurface = MaterialTheme.colorScheme.onSurface
        // bgRotation is a delegated value that is only read inside this draw lambda, so each
        // animation frame triggers a redraw rather than a recomposition of the screen.
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width; val h = size.height
            // The center point is used by the backdrop gradient and the rings. The glow further
            // down sits at cy * 0.6, which is 30% of the height.
            val cx = w / 2f; val cy = h / 2f

            // Deep space background
            drawRect(
                brush = Brush.radialGradient(
                    colors = listOf(profileBg, profileBg),
                    center = Offset(cx, cy), radius = max(w, h)
                )
            )
            // Orbiting rings
            val rot = bgRotation * Math.PI.toFloat() / 180f
            // Five rings grow by 0.15 of the width each, from 0.15w up to 0.75w. Their alpha falls
            // from 0.07 for i=1 to 0.03 for i=5, so the 0.01 floor is never reached.
            for (i in 1..5) {
                val r = w * 0.15f * i
                // Each ring's center drifts on an ellipse of 0.05w by 0.03h around the screen
                // center. Each ring is offset by i * 0.5 radians, so the rings do not move in
                // step.
                drawCircle(
                    color = profilePrimary.copy(alpha = (0.08f - i * 0.01f).coerceAtLeast(0.01f)),
                    radius = r,
                    center = Offset(cx + cos(rot + i * 0.5f) * (w * 0.05f), cy + sin(rot + i * 0.5f) * (h * 0.03f)),
                    style = androidx.compose.ui.graphics.drawscope.Stroke(width = 1f)
                )
            }
            // Star particles
            val rng = java.util.Random(42)
            // The Random is rebuilt with the same seed on every draw, so all 80 stars land in the
            // same places each frame instead of jumping around while the rings rotate.
            repeat(80) {
                // The four nextFloat calls per star, for x, y, radius and alpha, must keep this
                // order. Reordering or adding calls reshuffles the whole star field. Radii fall
                // between 0.5 and 2.5 px and alpha between 0.1 and 0.6.
                val sx = rng.nextFloat() * w
                val sy = rng.nextFloat() * h
                val sr = rng.nextFloat() * 2f + 0.5f
                drawCircle(
                    color = profileOnSurface.copy(alpha = (rng.nextFloat() * 0.5f + 0.1f)),
                    radius = sr, center = Offset(sx, sy)
                )
            }
            // Central glow
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(profilePrimary.copy(alpha = 0.15f), Color.Transparent),
                    center = Offset(cx, cy * 0.6f), radius = w * 0.5f
                ),
                radius = w * 0.5f, center = Offset(cx, cy * 0.6f)
            )
        }

        // ══════════ MAIN CONTENT ══════════
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            // ── Back Button ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.Start
            ) {
                // The only top-row content is the back button, which forwards onBack.
                RoundBackButton(onBack)
            }

            // Because verticalScroll comes before the inset paddings in this column, the status
            // and navigation bar spacing belongs to the scrolled content.
            Spacer(Modifier.height(16.dp))

            // ══════════ AVATAR (Logged in vs Guest) ══════════
            Box(
                modifier = Modifier
                    .size(140.dp)
                    .clickable {
                    // The avatar tap is routed by login state: the dashboard when logged in, the
                    // user profile otherwise. The semantics label below follows the same flag, so
                    // screen readers announce the matching destination.
                    if (state.isLoggedIn) onDashboardClick() else onUserProfileClick()
                }
                    .semantics { contentDescription = if (state.isLoggedIn) "لوحة المتجر" else "ملفي الشخصي" },
                contentAlignment = Alignment.Center
            ) {
                // Outer glow rings
                for (i in 3 downTo 1) {
                    // animateFloat is called inside this fixed three-step loop, so the call order
                    // stays stable across recompositions. For i=2 the alpha goes 0.2→0.5, while
                    // i=1 and i=3 go 0.5→0.2, so neighboring rings alternate. The durations are
                    // 2100, 1800 and 1500 ms.
                    val ringAlpha by infiniteTransition.animateFloat(
                        initialValue = if (i % 2 == 0) 0.2f else 0.5f,
                        targetValue = if (i % 2 == 0) 0.5f else 0.2f,
                        animationSpec = infiniteRepeatable(
                            tween(1200 + i * 300, easing = EaseInOutSine), RepeatMode.Reverse
                        ), label = "ring_$i"
                    )
                    // The loop gives ring sizes of 144, 126 and 108 dp around the 90 dp avatar.
                    // Border widths are 1.1, 1.4 and 1.7 dp, so the 0.5 dp floor never applies for
                    // these values.
                    Box(
                        modifier = Modifier
                            .size((90 + i * 18).dp)
                            .clip(CircleShape)
                            .border(
                                width = (2 - i * 0.3f).dp.coerceAtLeast(0.5.dp),
                                color = MaterialTheme.colorScheme.primary.copy(alpha = ringAlpha),
                                shape = CircleShape
                            )
                    )
                }

                // Main avatar circle
                Box(
                    modifier = Modifier
                        .size(90.dp)
                        .scale(pulse)
                        .clip(CircleShape)
                        .background(
                            Brush.sweepGradient(
                                listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface)
                            )
                        )
                        .border(
                            2.dp,
                            Brush.sweepGradient(
                                listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary)
                            ),
                            CircleShape
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    // A logged-in user sees the store logo, or a shop glyph when there is no logo
                    // URL. A guest always sees the person glyph. The avatar's spoken label comes
                    // from the parent's semantics, which is why the image's contentDescription is
                    // null.
                    if (state.isLoggedIn) {
                        // Store logo
                        if (state.storeLogoUrl != null) {
                            // Coil loads the URL asynchronously. Crop fills the 90 dp circle, and
                            // the clip keeps the picture round.
                            AsyncImage(
                                model              = state.storeLogoUrl,
                                contentDescription = null,
                                modifier           = Modifier.fillMaxSize().clip(CircleShape),
                                contentScale       = ContentScale.Crop
                            )
                        } else {
                            Text("🏪", fontSize = 36.sp)
                        }
                    } else {
                        Text("👤", fontSize = 36.sp)
                    }
                }
            }

            // The store header shows only when the user is logged in and storeName is non-null. A
            // logged-in user without a store name falls into the guest header. state is a
            // delegated property, so the compiler cannot smart-cast it, and the !! below relies on
            // that null check.
            Spacer(Modifier.height(16.dp))

            // ══════════ USER NAME ══════════
            if (state.isLoggedIn && state.storeName != null) {
                // Store owner view
                Text(
                    text = state.storeName!!,
                    color = MaterialTheme.colorScheme.primary,
                    fontSize = 22.sp, fontWeight = FontWeight.Bold
                )
                // A pill badge under the store name. Its background fades from 0.19 to 0.06 alpha
                // of the primary color.
                Spacer(Modifier.height(4.dp))
                Box(
                    modifier = Modifier
                        .clip(RoundedCornerShape(20.dp))
                        .background(
                            Brush.linearGradient(
                                listOf(MaterialTheme.colorScheme.primary.copy(alpha = 0.19f), MaterialTheme.colorScheme.primary.copy(alpha = 0.06f))
                            )
                        )
                        .border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
                        .padding(horizontal = 14.dp, vertical = 6.dp)
                ) {
                    // The badge label is fixed text; it does not come from state.
                    Text(
                        text = "⭐ صاحب متجر",
                        color = MaterialTheme.colorScheme.primary,
                        fontSize = 13.sp, fontWeight = FontWeight.Bold
                    )
                }
            } else {
                // Guest/user view
                Text(
                    text = if (state.userName.isBlank()) "مستخدم زائر" else state.userName,
                    color = MaterialTheme.colorScheme.onSurface,
                    fontSize = 20.sp, fontWeight = FontWeight.Bold
                )
                // A blank userName falls back to the fixed guest label above. The location line
                // shows userRegion, or userCity when the region is blank. If both are blank, only
                // the pin emoji is shown.
                Spacer(Modifier.height(4.dp))
                Text(
                    text = "📍 ${state.userRegion.ifBlank { state.userCity }}",
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp
                )
            }

            // The 32 dp gap separates the header from the card list, where the cards themselves
            // are spaced 14 dp apart.
            Spacer(Modifier.height(32.dp))

            // ══════════ MENU CARDS ══════════
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(14.dp),
                horizontalAlignment = Alignment.Start
            ) {

                // Only the first two cards change with login state: store login and new-store
                // request for guests, dashboard and logout for owners. The logout card calls
                // viewModel.logout(). The cards swap back only once the collected state reports
                // isLoggedIn as false.
                if (!state.isLoggedIn) {
                    // ── GUEST CARDS ──

                    // Store Owner Login
                    CosmicCard(
                        icon = "🏪",
                        title = "دخول لوحة المتجر",
                        subtitle = "إدارة منتجاتك وعروضك وترويجاتك",
                        gradient = listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface),
                        borderGradient = listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary),
                        glowColor = MaterialTheme.colorScheme.primary,
                        onClick = onStoreLoginClick
                    )

                    // Request New Store
                    CosmicCard(
                        icon = "✨",
                        title = "فتح متجر جديد",
                        subtitle = "انضم لعائلة جرمانا مول وابدأ رحلتك التجارية",
                        gradient = listOf(MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.secondary),
                        borderGradient = listOf(MaterialTheme.colorScheme.secondary, MaterialTheme.colorScheme.secondary),
                        glowColor = MaterialTheme.colorScheme.secondary,
                        onClick = onRequestStore
                    )

                } else {
                    // ── LOGGED IN CARDS ──

                    // Dashboard
                    CosmicCard(
                        icon = "⚡",
                        title = "لوحة تحكم المتجر",
                        subtitle = "إدارة المنتجات والعروض والترويجات",
                        gradient = listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface),
                        borderGradient = listOf(MaterialTheme.colorScheme.primary, MaterialTheme.colorScheme.primary),
                        glowColor = MaterialTheme.colorScheme.primary,
                        onClick = onDashboardClick
                    )

                    // Logout
                    CosmicCard(
                        icon = "🚪",
                        title = "تسجيل الخروج",
                        subtitle = "الخروج من حساب المتجر",
                        gradient = listOf(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.error),
                        borderGradient = listOf(MaterialTheme.colorScheme.error, MaterialTheme.colorScheme.error),
                        glowColor = MaterialTheme.colorScheme.error,
                        onClick = { viewModel.logout() }
                    )
                }

                // ── Divider ──
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    // Each side line takes equal weight and fades toward its outer edge: this one
                    // goes from transparent to onSurfaceVariant, and the right one is its mirror
                    // image.
                    Box(modifier = Modifier.weight(1f).height(1.dp).background(
                        Brush.horizontalGradient(listOf(Color.Transparent, MaterialTheme.colorScheme.onSurfaceVariant))))
                    // The padding spaces inside the string keep the label clear of both fading
                    // lines.
                    Text("  معلومات  ", color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 12.sp)
                    Box(modifier = Modifier.weight(1f).height(1.dp).background(
                        Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.onSurfaceVariant, Color.Transparent))))
                }

                // ── Info Cards ──
                CosmicCard(
                    icon = "💬",
                    title = "تواصل مع الإدارة",
                    subtitle = "دعم فني ومساعدة على مدار الساعة",
                    gradient = listOf(ThemeColors.success, ThemeColors.success),
                    borderGradient = listOf(ThemeColors.success, ThemeColors.success),
                    glowColor = ThemeColors.success,
                    onClick = onContactClick
                )

                // The two info cards render the same whether or not the user is logged in.
                CosmicCard(
                    icon = "🌟",
                    title = "عن جرمانا مول",
                    subtitle = "الإصدار 1.0 • سوق جرمانا الرقمي",
                    gradient = listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.surface),
                    borderGradient = listOf(MaterialTheme.colorScheme.tertiary, MaterialTheme.colorScheme.tertiary),
                    glowColor = MaterialTheme.colorScheme.tertiary,
                    onClick = onAboutClick
                )
            }

            // Leaves 80 dp of scrollable space below the last card.
            Spacer(Modifier.height(80.dp))
        }

        // ── Floating stars decoration ──
        repeat(6) { i ->
            val starX by infiniteTransition.animateFloat(
                initialValue = (i * 17f) % 100f, targetValue = (i * 17f + 30f) % 100f,
                animationSpec = infiniteRepeatable(tween(3000 + i * 700, easing = EaseInOutSine), RepeatMode.Reverse),
                label = "star_x_$i"
            )
            // Positions are percentages wrapped with % 100. Star 5, for example, goes from 85 to
            // 15 on x and from 15 to 35 on y, so it crosses the screen the other way. Durations
            // grow by 700 ms on x and 500 ms on y per star, which keeps the stars out of sync.
            val starY by infiniteTransition.animateFloat(
                initialValue = (i * 23f) % 100f, targetValue = (i * 23f + 20f) % 100f,
                animationSpec = infiniteRepeatable(tween(2500 + i * 500, easing = EaseInOutSine), RepeatMode.Reverse),
                label = "star_y_$i"
            )
            // wrapContentSize(TopStart) shrinks each star to its text size, anchored at the
            // top-left. The offset then maps 0–100% onto fixed 400 dp by 800 dp ranges. Alpha is
            // starTwinkle × (0.3 + 0.1·i): star 0 peaks at 0.3 and star 5 at 0.8.
            Box(
                modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.TopStart)
                    .offset(x = (starX / 100f * 400).dp, y = (starY / 100f * 800).dp)
                    .alpha(starTwinkle * (0.3f + i * 0.1f)),
                contentAlignment = Alignment.TopStart
            ) {
                // The glyph list has six entries, one for each index of repeat(6). Font size grows
                // from 8 sp for star 0 to 18 sp for star 5.
                Text(listOf("✦","✧","⋆","★","☆","✨")[i],
                    fontSize = (8 + i * 2).sp,
                    color = MaterialTheme.colorScheme.primary
                )
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────
//  COSMIC CARD  — قابلة للضغط مع glow effect
// ─────────────────────────────────────────────────────────────────
@Composable
fun CosmicCard(
    icon: String,
    title: String,
    subtitle: String,
    gradient: List<Color>,
    borderGradient: List<Color>,
    glowColor: Color,
    onClick: () -> Unit
) {
    // Each card has its own infinite transition, so the glows run separately. Cards created at
    // different times will not pulse in step.
    val infiniteTransition = rememberInfiniteTransition(label = "card_glow")
    // The border gradient uses glowAlpha three times: the first color at full glowAlpha, the
    // second color at half, then the first color again at 0.8. At the 0.9 peak that gives 0.9,
    // 0.45 and 0.72. borderGradient must hold at least two colors, or the index reads throw.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f, targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            tween(1800, easing = EaseInOutSine), RepeatMode.Reverse
        ), label = "card_glow_alpha"
    )
    // The clickable overload with indication = null needs an explicit interaction source. Passing
    // no indication removes the press ripple, so the card gives no visual feedback on tap.
    val interactionSource = remember { MutableInteractionSource() }

    // Modifier order matters here. The shadow comes before the clip so it is drawn outside the
    // rounded shape. The background and border come after the clip so they follow the 20 dp
    // corners. The padding comes last so the whole card, padding included, is the tap target.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .shadow(
                elevation    = 8.dp,
                shape        = RoundedCornerShape(20.dp),
                ambientColor = glowColor.copy(alpha = 0.3f),
                spotColor    = glowColor.copy(alpha = 0.3f)
            )
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.linearGradient(gradient)
            )
            .border(1.dp, Brush.linearGradient(
                listOf(
                    borderGradient[0].copy(alpha = glowAlpha),
                    borderGradient[1].copy(alpha = glowAlpha * 0.5f),
                    borderGradient[0].copy(alpha = glowAlpha * 0.8f)
                )
            ), RoundedCornerShape(20.dp))
            .clickable(
                interactionSource = interactionSource,
                indication        = null,
                onClick           = onClick
            )
            .padding(18.dp)
    ) {
        // The text column takes weight 1f, which pushes the arrow glyph to the row's far end.
        Row(
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Icon box with glow background
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        Brush.radialGradient(
                            listOf(glowColor.copy(alpha = 0.25f), glowColor.copy(alpha = 0.05f))
                        )
                    )
                    .border(1.dp, glowColor.copy(alpha = 0.3f), RoundedCornerShape(16.dp)),
                contentAlignment = Alignment.Center
            ) {
                // The icon is plain text, so any emoji or string fits the 52 dp rounded tile.
                Text(icon, fontSize = 24.sp)
            }

            // Text
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // The title uses the full onSurface color, and the subtitle below uses the same
                // color at 0.53 alpha, so the title reads as primary.
                Text(
                    text       = title,
                    color      = MaterialTheme.colorScheme.onSurface,
                    fontSize   = 15.sp,
                    fontWeight = FontWeight.Bold
                )
                // The 3 dp spacer is the only gap between the title and subtitle lines.
                Spacer(Modifier.height(3.dp))
                // The subtitle carries each card's description, such as the about card's version
                // line.
                Text(
                    text     = subtitle,
                    color    = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.53f),
                    fontSize = 12.sp
                )
            }

            // Arrow
            Text("←", color = glowColor.copy(alpha = 0.7f), fontSize = 16.sp)
        }
    }
}
