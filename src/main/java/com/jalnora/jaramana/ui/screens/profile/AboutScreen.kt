/*
 * Draws an animated About screen in Jetpack Compose from three stacked layers: a full-screen
 * Canvas background, a scrolling column of content, and a set of drifting star glyphs on top. The
 * content column holds the logo, feature cards, a vision box, a WhatsApp contact card and a
 * credits box. One infinite transition created in AboutScreen drives every animated value,
 * including the glow float passed down to AboutFeatureCard, so each frame redraws whatever reads
 * those values. The contact number comes from a preferences flow collected as state.
 * AboutFeatureCard, AboutSectionTitle and AboutStatBadge are stateless helpers that take all their
 * colours from MaterialTheme.
 */
package com.jalnora.jaramana.ui.screens.profile

import android.content.Intent
import android.net.Uri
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.ui.theme.ThemeColors
import java.util.Random
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Builds the whole screen inside one Box, so children declared later draw over earlier ones: first
 * the Canvas, then the content Column, then the stars. onBack is called only from the round arrow
 * button in the top bar.
 */
@Composable
fun AboutScreen(onBack: () -> Unit) {
    val ctx = LocalContext.current
    // Remembered so that recomposition, which happens every frame while the animations run, does
    // not build a new PreferencesManager each time.
    val prefsManager = remember { PreferencesManager(ctx) }
    // Shows the literal initial number until the flow emits its first value; the click handler
    // repeats the same literal through an elvis fallback in case the collected value is null.
    val whatsapp by prefsManager.adminWhatsapp.collectAsState(initial = "963911000000")
    
    // Theme roles are copied into local names once per composition, so every colour on the screen
    // follows MaterialTheme and the lambdas below capture plain values.
    val primaryColor = MaterialTheme.colorScheme.primary
    val backgroundColor = MaterialTheme.colorScheme.background
    val surfaceColor = MaterialTheme.colorScheme.surface
    val cardColor = MaterialTheme.colorScheme.surfaceVariant
    val textPrimary = MaterialTheme.colorScheme.onSurface
    val textSecondary = MaterialTheme.colorScheme.onSurfaceVariant
    val accentBlue = MaterialTheme.colorScheme.secondary
    val accentGreen = MaterialTheme.colorScheme.tertiary
    val accentOrange = MaterialTheme.colorScheme.error
    val accentGold = MaterialTheme.colorScheme.scrim
    val whatsappGreen = ThemeColors.success

    // Animations
    val infiniteTransition = rememberInfiniteTransition(label = "about_bg")
    // Goes from 0 to 360 degrees over 25 s with linear easing and the default restart mode, so the
    // value snaps from 360 back to 0, which is the same angle, and the spin looks continuous.
    val bgRotation by infiniteTransition.animateFloat(
        initialValue = 0f, targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(25000, easing = LinearEasing)),
        label = "about_rotation"
    )
    // The reversing modes on this and the next two values make them swing back and forth between
    // their bounds instead of jumping back to the start.
    val bgPulse by infiniteTransition.animateFloat(
        initialValue = 0.97f, targetValue = 1.03f,
        animationSpec = infiniteRepeatable(tween(2500, easing = EaseInOutSine), RepeatMode.Reverse),
        label = "about_pulse"
    )
    val goldGlow by infiniteTransition.animateFloat(
        initialValue = 0.4f, targetValue = 1.0f,
        animationSpec = infiniteRepeatable(tween(1800, easing = EaseInOutSine), RepeatMode.Reverse),
        label = "about_glow"
    )
    val starBlink by infiniteTransition.animateFloat(
        initialValue = 0.2f, targetValue = 0.9f,
        animationSpec = infiniteRepeatable(tween(1200, easing = EaseInOutSine), RepeatMode.Reverse),
        label = "star_twinkle"
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // Animated Background
        Canvas(modifier = Modifier.fillMaxSize()) {
            val w = size.width; val h = size.height
            val cx = w / 2f; val cy = h / 2f
            
            drawRect(brush = Brush.radialGradient(listOf(backgroundColor, backgroundColor), center = Offset(cx, cy), radius = max(w, h)))
            
            // Converts degrees to radians for cos and sin, for example 90 degrees gives about
            // 1.571.
            val rad = bgRotation * PI.toFloat() / 180f
            for (i in 1..8) {
                // Ring i has radius 0.12·i of the width and opacity 0.06 − 0.006·i, so i = 1 gives
                // 0.12w at 0.054 and i = 8 gives 0.96w at 0.012.
                val r = w * (0.12f * i); val op = (0.06f - i * 0.006f).coerceAtLeast(0.005f)
                // Each ring orbits a point a quarter of the way down the screen, moving 3 % of the
                // width sideways and 2 % of the height up and down. The angle is multiplied by 1 +
                // 0.1·i, from 1.1 up to 1.8, so outer rings circle faster and the rings drift out
                // of step with each other.
                drawCircle(primaryColor.copy(alpha = op), r, Offset(cx + cos(rad * (1f + i * 0.1f)) * w * 0.03f, cy * 0.5f + sin(rad * (1f + i * 0.1f)) * h * 0.02f), style = Stroke(0.8f))
            }
            
            // A fixed seed makes the 120 dots land in the same places on every redraw; an unseeded
            // generator would make the starfield jump each frame. The calls must keep their order
            // (x, y, radius, alpha) for the layout to stay stable.
            val rnd = Random(42)
            repeat(120) {
                val sx = rnd.nextFloat() * w; val sy = rnd.nextFloat() * h
                // Dot radius falls between 0.3 and 2.3 px and alpha between 0.1 and 0.7.
                val sr = rnd.nextFloat() * 2f + 0.3f; val sa = rnd.nextFloat() * 0.6f + 0.1f
                drawCircle(textPrimary.copy(alpha = sa), sr, Offset(sx, sy))
            }
            
            // A second fixed-seed generator, kept separate so that adding or removing white dots
            // above does not move these 15 tinted dots.
            val goldRnd = Random(99)
            repeat(15) {
                val gx = goldRnd.nextFloat() * w; val gy = goldRnd.nextFloat() * h
                drawCircle(primaryColor.copy(alpha = 0.05f + goldRnd.nextFloat() * 0.3f), 1f + goldRnd.nextFloat() * 3f, Offset(gx, gy))
            }
            // A soft halo centred at 30 % of the height with a radius of 0.55 of the width. It
            // fades from alpha 0.188 through 0.063 to transparent.
            drawCircle(Brush.radialGradient(listOf(primaryColor.copy(alpha = 0.188f), primaryColor.copy(alpha = 0.063f), Color.Transparent), center = Offset(cx, h * 0.3f), radius = w * 0.55f), w * 0.55f, Offset(cx, h * 0.3f))
        }

        // verticalScroll is applied before the inset paddings, so the status-bar and
        // navigation-bar gaps sit inside the scrolling content rather than around it.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .statusBarsPadding()
                .navigationBarsPadding(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Top Bar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // clickable comes after clip, so only the 42 dp circle reacts to touches.
                Box(
                    modifier = Modifier
                        .size(42.dp)
                        .clip(CircleShape)
                        .background(textPrimary.copy(alpha = 0.125f))
                        .border(1.dp, textPrimary.copy(alpha = 0.188f), CircleShape)
                        .clickable { onBack() },
                    contentAlignment = Alignment.Center
                ) { Text("←", color = textPrimary, fontSize = 18.sp) }
            }

            Spacer(Modifier.height(20.dp))

            // Logo and Title
            Box(modifier = Modifier.size(160.dp), contentAlignment = Alignment.Center) {
                // Counts down so the largest ring (i = 5) is composed first and smaller rings draw
                // on top. Sizes are 60 + 20·i dp, giving 160, 140, 120, 100 and 80 dp.
                for (i in 5 downTo 1) {
                    val rSize = 60 + i * 20
                    // The loop always runs five times, so these animateFloat calls keep the same
                    // positions in composition on every recomposition. Even rings fade in from
                    // 0.15 to 0.4 while odd rings fade out from 0.4 to 0.15, and adjacent rings
                    // pulse in opposite phase. Durations are 1000 + 400·i ms, so the outer ring
                    // takes 3000 ms per half-cycle.
                    val rAlpha by infiniteTransition.animateFloat(if (i % 2 == 0) 0.15f else 0.4f, if (i % 2 == 0) 0.4f else 0.15f, infiniteRepeatable(tween(1000 + i * 400, easing = EaseInOutSine), RepeatMode.Reverse), label = "ring_about_$i")
                    // Even rings turn forward at half of bgRotation and odd rings turn backward at
                    // 0.3 of it. Border width is 2.5 − 0.3·i dp (2.2 dp for i = 1, 1.0 dp for i =
                    // 5), never below 0.5 dp. Rings 1 and 2 use the primary colour; the others use
                    // the tertiary colour at half the animated alpha.
                    Box(modifier = Modifier.size(rSize.dp).graphicsLayer { rotationZ = if (i % 2 == 0) bgRotation * 0.5f else -bgRotation * 0.3f }.clip(CircleShape).border((2.5f - i * 0.3f).dp.coerceAtLeast(0.5f.dp), if (i <= 2) primaryColor.copy(alpha = rAlpha) else accentGreen.copy(alpha = rAlpha * 0.5f), CircleShape))
                }
                // The 80 dp disc matches the innermost ring and is scaled by bgPulse between 0.97
                // and 1.03. Its sweep border starts and ends on the full primary colour, so the
                // seam at the start angle does not show.
                Box(
                    modifier = Modifier
                        .size(80.dp)
                        .scale(bgPulse)
                        .clip(CircleShape)
                        .background(Brush.sweepGradient(listOf(surfaceColor, cardColor, backgroundColor, surfaceColor)))
                        .border(2.5f.dp, Brush.sweepGradient(listOf(primaryColor, primaryColor.copy(alpha = 0.5f), primaryColor.copy(alpha = 0.4f), primaryColor, primaryColor)), CircleShape),
                    contentAlignment = Alignment.Center
                ) { Text("🛍️", fontSize = 36.sp) }
            }

            Spacer(Modifier.height(20.dp))

            Text("جرمانا مول", color = textPrimary, fontSize = 32.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Box(
                modifier = Modifier.clip(RoundedCornerShape(20.dp)).background(Brush.linearGradient(listOf(primaryColor, primaryColor.copy(alpha = 0.6f)))).padding(horizontal = 16.dp, vertical = 6.dp),
                contentAlignment = Alignment.TopStart,
            ) { Text("الإصدار 1.0 — الإطلاق الأول", color = textPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold) }

            Spacer(Modifier.height(8.dp))
            Text("سوق جرمانا الرقمي", color = accentBlue, fontSize = 16.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(28.dp))

            // All sections below share this column's 12 dp spacing, so the extra Spacers add to
            // that gap rather than replace it.
            Column(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalArrangement = Arrangement.spacedBy(12.dp), horizontalAlignment = Alignment.Start) {
                AboutSectionTitle("لماذا جرمانا مول؟", "🚀")
                
                // Each Triple is icon, title and description, in that order, matching the
                // destructuring in the forEach below.
                val features = listOf(
                    Triple("🏪", "كل متاجر جرمانا في مكان واحد", "اكتشف مئات المتاجر المحلية — ملابس، إلكترونيات، مواد غذائية، مجوهرات وأكثر"),
                    Triple("💬", "تواصل مباشر بدون وسيط", "زر واتساب في كل منتج يوصلك بصاحب المتجر فوراً بدون عمولات أو رسوم"),
                    Triple("🤖", "ذكاء اصطناعي متكامل", "ابحث بالصور، احصل على أوصاف ذكية للمنتجات، واكتشف ما تبحث عنه بسرعة"),
                    Triple("⚡", "إشارات المتاجر اللحظية", " تخفيض مفاجئ؟ ستعلم في الثانية — إشعارات فورية من المتاجر"),
                    Triple("🎨", "تجربة بصرية فريدة", "كل متجر له لونه الخاص، والتطبيق يتكيف معه — تجربة لم تراها من قبل"),
                    Triple("🌙", "سوق ليلي تفاعلي", "اعرف أي متجر مفتوح الآن، المغلق يبدو خافتاً والمفتوح يتوهج بألوان النيون"),
                    Triple("📍", "استهداف جغرافي دقيق", "عروض من متاجر شارعك فقط — جرمانا وشهبا وصلخد وكل القرى"),
                    Triple("🔒", "بدون تسجيل إجباري", "تصفح بحرية كاملة — التسجيل اختياري ولا نحتاج منك سوى ما تريد مشاركته")
                )

                // Passing goldGlow down as a float makes every card recompose on each glow frame
                // so that its border alpha follows the animation.
                features.forEach { (icon, title, desc) -> AboutFeatureCard(icon, title, desc, goldGlow) }

                Spacer(Modifier.height(8.dp))
                
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(surfaceColor).border(1.dp, primaryColor.copy(alpha = 0.2f), RoundedCornerShape(16.dp)).padding(16.dp), contentAlignment = Alignment.TopStart) {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("✨ رؤيتنا", color = primaryColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Text("نسعى لبناء أكبر سوق رقمي في جرمانا يربط أصحاب المتاجر بالمستخدمين بطريقة سهلة وذكية", color = textPrimary.copy(alpha = 0.667f), fontSize = 13.sp, textAlign = TextAlign.Center, lineHeight = 20.sp)
                    }
                }

                Spacer(Modifier.height(8.dp))
                AboutSectionTitle("تواصل معنا", "📞")

                // padding comes after clickable, so the whole rounded card, including its 18 dp
                // inner margin, responds to taps. The handler builds a wa.me link from the stored
                // number and a message, runs the Arabic text through Uri.encode so spaces and
                // non-ASCII characters are percent-escaped, and opens it with an ACTION_VIEW
                // intent.
                Box(
                    modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp)).background(Brush.linearGradient(listOf(whatsappGreen, whatsappGreen.copy(alpha = 0.7f)))).shadow(12.dp, RoundedCornerShape(20.dp)).clickable { val msg = "مرحباً، أتواصل معكم من تطبيق جرمانا مول"; val url = "https://wa.me/${whatsapp ?: "963911000000"}?text=${Uri.encode(msg)}"; ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url))) }.padding(18.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                        Text("💬", fontSize = 24.sp)
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Text("تواصل مع إدارة جرمانا مول", color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                            Text("نحن هنا للمساعدة على مدار الساعة", color = textPrimary.copy(alpha = 0.7f), fontSize = 11.sp)
                        }
                    }
                }

                Spacer(Modifier.height(8.dp))
                // Closing credits block, centred inside a rounded surface card.
                Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(surfaceColor).border(1.dp, surfaceColor, RoundedCornerShape(16.dp)).padding(16.dp), contentAlignment = Alignment.TopStart) {
                    Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                        Text("Brightleaf Studio", color = primaryColor, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text("تطوير تطبيقات الجوال والحلول الرقمية", color = textSecondary, fontSize = 12.sp, textAlign = TextAlign.Center)
                        Spacer(Modifier.height(8.dp))
                        Text("© 2026 جرمانا مول — جميع الحقوق محفوظة", color = textPrimary.copy(alpha = 0.333f), fontSize = 11.sp)
                        Spacer(Modifier.height(4.dp))
                        Text("صُنع بـ ❤️ في جرمانا", color = textPrimary.copy(alpha = 0.267f), fontSize = 11.sp)
                    }
                }
            }
            // Leaves empty space after the last card so the content can scroll clear of the bottom
            // edge.
            Spacer(Modifier.height(60.dp))
        }

        // Floating Stars
        val stars = remember { List(8) { i -> Triple((i * 13f + 5f) % 100f, (i * 19f + 10f) % 100f, listOf("✦", "✧", "⋆", "★", "☆", "✨", "💫", "⭐")[i]) } }
        // The list is fixed at eight entries, so the animateFloat calls below stay stable across
        // recompositions. Star i starts at ((13i + 5) mod 100, (19i + 10) mod 100) percent, for
        // example (5, 10) for i = 0.
        stars.forEachIndexed { i, (sx, sy, ch) ->
            val tx by infiniteTransition.animateFloat(sx, (sx + 15f) % 100f, infiniteRepeatable(tween(3000 + i * 600, easing = EaseInOutSine), RepeatMode.Reverse), label = "about_star_x_$i")
            // The target is wrapped with mod 100, but the animation moves in a straight line
            // between the two values. Star 7 on the x-axis goes from 96 to 11 and sweeps back
            // across most of the width rather than wrapping around the edge.
            val ty by infiniteTransition.animateFloat(sy, (sy + 10f) % 100f, infiniteRepeatable(tween(2500 + i * 500, easing = EaseInOutSine), RepeatMode.Reverse), label = "about_star_y_$i")
            // Percentages map onto a fixed 400 by 800 dp area measured from the top-start corner.
            // Alpha is starBlink times 0.2 + 0.08·i, so star 7 peaks at 0.9 × 0.76 ≈ 0.68. zIndex
            // 0 equals the default, so these boxes draw over the Column only because they come
            // after it in the Box.
            Box(modifier = Modifier.fillMaxSize().wrapContentSize(Alignment.TopStart).offset(x = (tx / 100f * 400f).dp, y = (ty / 100f * 800f).dp).alpha(starBlink * (0.2f + i * 0.08f)).zIndex(0f), contentAlignment = Alignment.TopStart) {
                Text(ch, color = primaryColor, fontSize = (8 + i).sp)
            }
        }
    }
}

/**
 * Renders one feature row with the text column first and a 46 dp icon tile after it. The border
 * gradient's end alphas follow goldGlow: with glow between 0.4 and 1.0, the start stop ranges from
 * 0.12 to 0.3.
 */
@Composable
fun AboutFeatureCard(icon: String, title: String, description: String, goldGlow: Float) {
    Row(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(16.dp)).background(Brush.linearGradient(listOf(MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.background))).border(1f.dp, Brush.linearGradient(listOf(MaterialTheme.colorScheme.primary.copy(alpha = goldGlow * 0.3f), MaterialTheme.colorScheme.surface, MaterialTheme.colorScheme.primary.copy(alpha = goldGlow * 0.2f))), RoundedCornerShape(16.dp)).padding(14.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the text all the width left after the icon tile and the 12 dp spacing.
        // Both texts are end-aligned so wrapped lines stay flush with the icon side.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 14.sp, fontWeight = FontWeight.Bold, textAlign = TextAlign.End)
            Spacer(Modifier.height(4.dp))
            Text(description, color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.533f), fontSize = 12.sp, textAlign = TextAlign.End, lineHeight = 18.sp)
        }
        Box(modifier = Modifier.size(46.dp).clip(RoundedCornerShape(14.dp)).background(Brush.radialGradient(listOf(MaterialTheme.colorScheme.primary.copy(alpha = 0.2f), MaterialTheme.colorScheme.surface))).border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.3f), RoundedCornerShape(14.dp)), contentAlignment = Alignment.Center) {
            Text(icon, fontSize = 22.sp)
        }
    }
}

@Composable
fun AboutSectionTitle(title: String, emoji: String) {
    // The emoji is followed by a spacer with weight 1 and a line with weight 2, so the width left
    // after the title and emoji is split one third blank and two thirds line.
    Row(modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.End) {
        Text(title, color = MaterialTheme.colorScheme.onSurface, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(8.dp)); Text(emoji, fontSize = 18.sp); Spacer(Modifier.weight(1f))
        // The 2 dp rule fades from the primary colour to transparent along its length.
        Box(modifier = Modifier.weight(2f).height(2.dp).background(Brush.horizontalGradient(listOf(MaterialTheme.colorScheme.primary, Color.Transparent))))
    }
}

/**
 * Stacks an icon, a primary-coloured value and a small label in a rounded tile.
 */
@Composable
fun AboutStatBadge(modifier: Modifier, icon: String, value: String, label: String) {
    // The caller's modifier is applied before clip, background and padding, so any size or weight
    // it sets governs the outer bounds of the tile.
    Column(modifier = modifier.clip(RoundedCornerShape(14.dp)).background(Brush.linearGradient(listOf(MaterialTheme.colorScheme.surfaceVariant, MaterialTheme.colorScheme.background))).border(1.dp, MaterialTheme.colorScheme.primary.copy(alpha = 0.2f), RoundedCornerShape(14.dp)).padding(12.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Text(icon, fontSize = 20.sp); Text(value, color = MaterialTheme.colorScheme.primary, fontSize = 16.sp, fontWeight = FontWeight.Bold); Text(label, color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 10.sp)
    }
}
