package com.jalnora.jaramana

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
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
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.NavController
import androidx.navigation.compose.rememberNavController
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.di.ActivityViewModelEntryPoint
import com.jalnora.jaramana.ui.navigation.JaramanaNavGraph
import com.jalnora.jaramana.ui.navigation.Screen
import com.jalnora.jaramana.ui.theme.JaramanaTheme
import com.jalnora.jaramana.ui.theme.TeaGold
import com.jalnora.jaramana.utils.CartManager
import com.jalnora.jaramana.utils.RequestPermissionsOnFirstLaunch
import dagger.hilt.android.AndroidEntryPoint
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponentManager

@AndroidEntryPoint
class MainActivity : ComponentActivity(), GeneratedComponentManager<ActivityViewModelEntryPoint> {

    /** What hiltViewModel() asks the activity for: the app graph's ViewModel keys and factories. */
    override fun generatedComponent() =
        ActivityViewModelEntryPoint((application as JaramanaApp).generatedComponent())

    /** As Hilt's generated activity does: ViewModels owned by the activity come from the graph. */
    override val defaultViewModelProviderFactory: ViewModelProvider.Factory
        get() = HiltViewModelFactory.createInternal(this, super.defaultViewModelProviderFactory)

    // Mutable state so a deep link tap while the app is already open
    // (onNewIntent) re-triggers the LaunchedEffect below,
    // not just the very first cold-start tap.
    private val deepLinkIntent = mutableStateOf<Intent?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The splash screen is installed before super.onCreate().
        installSplashScreen()

        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        CartManager.init(this)

        // Covers the cold-start case: the intent that launched the app the
        // first time is delivered here, before setContent() has run at all. A recreated activity
        // (a rotation) keeps its back stack, so it does not open the link again.
        if (savedInstanceState == null) deepLinkIntent.value = intent

        setContent {
            // One callback for the content's lifetime, unregistered when it leaves (the activity
            // is destroyed), so recompositions and recreations do not pile them up.
            DisposableEffect(Unit) {
                val connectivityManager = getSystemService(ConnectivityManager::class.java)
                val callback = object :
                    ConnectivityManager.NetworkCallback() {
                    override fun onAvailable(network: Network) {}
                    override fun onLost(network: Network) {}
                }
                connectivityManager?.registerDefaultNetworkCallback(callback)
                onDispose { connectivityManager?.unregisterNetworkCallback(callback) }
            }

            // Collected as flows so JaramanaTheme recomposes when the stored value changes.
            val prefs = remember { PreferencesManager(applicationContext) }
            // This is null until the stored preference is first emitted.
            val isDarkModePreference by prefs.isDarkMode.collectAsState(initial = null)

            JaramanaTheme(darkTheme = isDarkModePreference) {
                // These start as false, so the nav graph can be composed before the stored flags
                // load and then get replaced by these screens.
                val isMaintenance   by prefs.maintenanceMode.collectAsState(initial = false)
                val isForcingUpdate by prefs.forceUpdate.collectAsState(initial = false)
                val msg             by prefs.maintenanceMessage.collectAsState(initial = "")
                val url             by prefs.playStoreUrl.collectAsState(initial = "")

                val navController = rememberNavController()

                // Track whether the permission dialog sequence has completed.
                var permissionsDone by remember { mutableStateOf(false) }

                // Collected but not read.
                prefs.profileCompleted.collectAsState(initial = null)

                // Skip the permission flow once permissionsAsked has been persisted. It is null
                // until the stored value is read, so a later launch never starts the request.
                val permissionsAsked by prefs.permissionsAsked
                    .collectAsState(initial = null)

                // Show the permission dialog only on the very first launch
                if (!permissionsDone) {
                    if (permissionsAsked == true) {
                        // Already asked in a previous session — skip the dialog
                        permissionsDone = true
                    } else if (permissionsAsked == false) {
                        RequestPermissionsOnFirstLaunch(
                            prefs = prefs,
                            onPermissionsResult = { permissionsDone = true }
                        )
                    }
                }

                // Only show the content once the permission sequence has finished
                if (permissionsDone) {
                    when {
                        // Maintenance takes precedence over a forced update.
                        isMaintenance   -> MaintenanceScreen(message = msg ?: "")
                        isForcingUpdate -> ForceUpdateScreen(playStoreUrl = url ?: "")
                        else -> {
                            // The graph is composed before the effect runs, so navController
                            // already has a graph when handleDeepLink navigates.
                            JaramanaNavGraph(navController = navController)
                            // Re-runs whenever a new intent arrives, keyed on the intent itself
                            // (getExtras() makes a new Bundle on every call, so it can't be a
                            // key). A handled intent is consumed, so when this branch re-enters
                            // composition, for example after maintenance mode ends, it is not
                            // replayed.
                            LaunchedEffect(deepLinkIntent.value) {
                                deepLinkIntent.value?.let {
                                    handleDeepLink(it, navController)
                                    deepLinkIntent.value = null
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keep the Activity's own record of the current intent up to date.
        setIntent(intent)
        // The state write changes the effect keys and starts the navigation for the new intent.
        deepLinkIntent.value = intent
    }

    private fun handleDeepLink(intent: Intent?, navController: NavController) {
        // 1. Handle links by URI host
        intent?.data?.let { uri: Uri ->
            when (uri.host) {
                "app.example" -> {
                    val id = uri.pathSegments.getOrNull(1)?.toIntOrNull() ?: return
                    navController.navigate(Screen.Store.createRoute(id))
                    return
                }
                "store" -> {
                    // The host itself names the target, so the first path segment is the id:
                    // store/7 has segments ["7"].
                    val id = uri.pathSegments.firstOrNull()?.toIntOrNull() ?: return
                    navController.navigate(Screen.Store.createRoute(id))
                    return
                }
                "product" -> {
                    // Both segments must be numeric. For product/3/15 this opens product 15 in
                    // store 3.
                    val storeId   = uri.pathSegments.getOrNull(0)?.toIntOrNull() ?: return
                    val productId = uri.pathSegments.getOrNull(1)?.toIntOrNull() ?: return
                    navController.navigate(Screen.Product.createRoute(storeId, productId))
                    return
                }
                "offers" -> {
                    navController.navigate(Screen.Offers.route)
                    return
                }
            }
        }

        // 2. Handle Notification Deep Links (via extras)
        val extras = intent?.extras ?: return
        val screen   = extras.getString("screen") ?: return
        // A missing id or store_id falls back to "0", which parses. A notification with no id
        // therefore still navigates, with 0 as the id.
        val rawId    = extras.getString("id")       ?: "0"
        val storeId  = extras.getString("store_id") ?: "0"
        val type     = extras.getString("type")

        when (screen) {

            "store" -> {
                val id = rawId.toIntOrNull() ?: return
                navController.navigate(Screen.Store.createRoute(id))
            }

            // The id is either a composite "{storeId}/{productId}" or a plain
            // product id that is paired with the separate store_id field.
            "product" -> {
                // split never returns an empty list. "5/12" gives ["5", "12"], "12" gives ["12"],
                // and "5/12/9" uses only the first two parts. An empty id gives [""], which fails
                // to parse and navigates nowhere.
                val parts = rawId.split("/")
                when {
                    parts.size >= 2 -> {
                        val sId = parts[0].toIntOrNull() ?: return
                        val pId = parts[1].toIntOrNull() ?: return
                        navController.navigate(Screen.Product.createRoute(sId, pId))
                    }
                    parts.size == 1 -> {
                        // Plain productId with no slash — requires store_id for the store
                        val sId = storeId.toIntOrNull() ?: return
                        val pId = parts[0].toIntOrNull() ?: return
                        navController.navigate(Screen.Product.createRoute(sId, pId))
                    }
                }
            }

            // Opens the product screen for the given product id and store_id.
            "product_edit" -> {
                val pId = rawId.toIntOrNull() ?: return
                val sId = storeId.toIntOrNull() ?: return
                navController.navigate(Screen.Product.createRoute(sId, pId))
            }

            // The offer id must be numeric, but navigation goes to the store page.
            "offer" -> {
                // The offer id only has to parse. The route uses store_id.
                rawId.toIntOrNull() ?: return
                val sId = storeId.toIntOrNull() ?: return
                navController.navigate(Screen.Store.createRoute(sId))
            }

            "home" -> {
                navController.navigate(Screen.Home.route)
            }

            "registration" -> {
                navController.navigate(Screen.Home.route)
            }

            "store_dashboard" -> {
                // This case navigates by id, not by store_id.
                val id = rawId.toIntOrNull() ?: return
                navController.navigate(Screen.Store.createRoute(id))
            }
        }
    }
}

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
                    .background(TeaGold)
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
