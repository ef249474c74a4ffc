/*
 * Builds and wires the app's dependencies by hand. It has lazily created singletons for the API,
 * preferences, database, image loader, startup manager and radio controller, plus Provider
 * wrappers that let the factories in the sources reach them. It also builds the worker map for
 * WorkManager and the ViewModel key and provider maps that HiltViewModelFactory reads.
 * Construction only creates providers and factory objects, so the database and the HTTP stack are
 * not built until something first asks for them. The same instance also serves as the
 * RadioEntryPoint and as the member injector for JaramanaFirebaseService.
 */
package com.jalnora.jaramana.di

import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.hilt.work.WorkerAssistedFactory
import androidx.hilt.work.WorkerFactoryModule_ProvideFactoryFactory
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.work.ListenableWorker
import com.jalnora.jaramana.data.api.ApiService
import com.jalnora.jaramana.data.api.NetworkModule
import com.jalnora.jaramana.data.local.PreferencesManager
import com.jalnora.jaramana.ui.screens.cart.DeliveryViewModel
import com.jalnora.jaramana.ui.screens.cart.DeliveryViewModel_Factory
import com.jalnora.jaramana.ui.screens.cart.DeliveryViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.dashboard.AnalyticsViewModel
import com.jalnora.jaramana.ui.screens.dashboard.AnalyticsViewModel_Factory
import com.jalnora.jaramana.ui.screens.dashboard.AnalyticsViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.dashboard.DashboardViewModel
import com.jalnora.jaramana.ui.screens.dashboard.DashboardViewModel_Factory
import com.jalnora.jaramana.ui.screens.dashboard.DashboardViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.dashboard.StoreLoginViewModel
import com.jalnora.jaramana.ui.screens.dashboard.StoreLoginViewModel_Factory
import com.jalnora.jaramana.ui.screens.dashboard.StoreLoginViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.dashboard.StoreRequestViewModel
import com.jalnora.jaramana.ui.screens.dashboard.StoreRequestViewModel_Factory
import com.jalnora.jaramana.ui.screens.dashboard.StoreRequestViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.home.HomeViewModel
import com.jalnora.jaramana.ui.screens.home.HomeViewModel_Factory
import com.jalnora.jaramana.ui.screens.home.HomeViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.home.RadioEntryPoint
import com.jalnora.jaramana.ui.screens.offers.OffersViewModel
import com.jalnora.jaramana.ui.screens.offers.OffersViewModel_Factory
import com.jalnora.jaramana.ui.screens.offers.OffersViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.product.ProductViewModel
import com.jalnora.jaramana.ui.screens.product.ProductViewModel_Factory
import com.jalnora.jaramana.ui.screens.product.ProductViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.profile.ProfileViewModel
import com.jalnora.jaramana.ui.screens.profile.ProfileViewModel_Factory
import com.jalnora.jaramana.ui.screens.profile.ProfileViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.search.SearchViewModel
import com.jalnora.jaramana.ui.screens.search.SearchViewModel_Factory
import com.jalnora.jaramana.ui.screens.search.SearchViewModel_HiltModules
import com.jalnora.jaramana.ui.screens.store.StoreViewModel
import com.jalnora.jaramana.ui.screens.store.StoreViewModel_Factory
import com.jalnora.jaramana.ui.screens.store.StoreViewModel_HiltModules
import com.jalnora.jaramana.ui.shared.CurrencyViewModel
import com.jalnora.jaramana.ui.shared.CurrencyViewModel_Factory
import com.jalnora.jaramana.ui.shared.CurrencyViewModel_HiltModules
import com.jalnora.jaramana.utils.AppStartupManager
import com.jalnora.jaramana.utils.AppStartupManager_Factory
import com.jalnora.jaramana.utils.FcmRetryWorker_AssistedFactory_Impl
import com.jalnora.jaramana.utils.FcmRetryWorker_Factory
import com.jalnora.jaramana.utils.ImageUploadWorker_AssistedFactory_Impl
import com.jalnora.jaramana.utils.ImageUploadWorker_Factory
import com.jalnora.jaramana.utils.JaramanaFirebaseService
import com.jalnora.jaramana.utils.JaramanaFirebaseService_GeneratedInjector
import com.jalnora.jaramana.utils.JaramanaFirebaseService_MembersInjector
import com.jalnora.jaramana.utils.SyncWorker_AssistedFactory_Impl
import com.jalnora.jaramana.utils.SyncWorker_Factory
import dagger.hilt.android.ViewModelLifecycle
import dagger.hilt.android.components.ViewModelComponent
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory
import dagger.hilt.internal.GeneratedComponent
import javax.inject.Provider

/**
 * The app's object graph, written by hand: what Hilt's annotation processor would generate from the
 * modules and the factories in the sources (no processor runs here). JaramanaApp holds the one
 * instance and hands it to Hilt's runtime (EntryPoints), so hiltViewModel(), EntryPointAccessors and
 * HiltWorkerFactory work unchanged. Singletons are made once, on first use.
 */
class AppGraph(context: Context) : GeneratedComponent, RadioEntryPoint,
    JaramanaFirebaseService_GeneratedInjector {

    /**
     * Only the application context is kept, so singletons created here never hold on to an
     * activity.
     */
    private val appContext = context.applicationContext

    /**
     * Built on first access: the OkHttp client first, then Retrofit on that client, then the
     * ApiService. Kotlin's lazy is synchronized by default, so concurrent first callers still get
     * one instance.
     */
    val api: ApiService by lazy {
        NetworkModule.provideApiService(NetworkModule.provideRetrofit(NetworkModule.provideOkHttpClient()))
    }
    val prefs by lazy { PreferencesManager(appContext) }
    /**
     * First use builds the Room database through AppModule, so every DAO provider below asks this
     * one database.
     */
    val database by lazy { AppModule.provideDatabase(appContext) }
    val imageLoader by lazy { ImageLoaderModule.provideImageLoader(appContext) }
    /**
     * First use also builds api and prefs if they do not exist yet.
     */
    val startupManager: AppStartupManager by lazy { AppStartupManager_Factory.newInstance(api, prefs, appContext) }
    private val radio by lazy { RadioController_Factory.newInstance(appContext) }

    /**
     * Each Provider reads the lazy property on every get. Factories made while this class is
     * constructed therefore touch nothing until they are used, and every get returns the same
     * singleton.
     */
    private val apiProvider = Provider { api }
    private val prefsProvider = Provider { prefs }
    private val contextProvider = Provider { appContext }
    private val databaseProvider = Provider { database }
    /**
     * The DAO providers are unscoped: each get goes through the database provider and asks the one
     * database for its DAO again.
     */
    private val storeDao = AppModule_ProvideStoreDaoFactory.create(databaseProvider)
    /**
     * categoryDao wraps AppModule.provideCategoryDao in a Provider lambda instead of a generated
     * factory.
     */
    private val categoryDao = Provider { AppModule.provideCategoryDao(database) }
    private val offerDao = AppModule_ProvideOfferDaoFactory.create(databaseProvider)
    /**
     * pendingUploadDao is handed to both ImageUploadWorker and DashboardViewModel, so both work on
     * the same pending_image_uploads table.
     */
    private val pendingUploadDao = AppModule_ProvidePendingUploadDaoFactory.create(databaseProvider)

    /** WorkManager's factory: each worker's AssistedFactory under its class name (X_HiltModule). */
    val workerFactory: HiltWorkerFactory by lazy {
        // HiltWorkerFactory looks a worker up by the class name WorkManager passes it, so each key
        // must match a worker's fully qualified name exactly. Renaming or moving a worker class
        // means changing its string here too.
        WorkerFactoryModule_ProvideFactoryFactory.provideFactory(mapOf(
            "com.jalnora.jaramana.utils.SyncWorker" to worker(SyncWorker_AssistedFactory_Impl.create(
                SyncWorker_Factory.create(apiProvider, storeDao, categoryDao, offerDao, prefsProvider))),
            "com.jalnora.jaramana.utils.FcmRetryWorker" to worker(FcmRetryWorker_AssistedFactory_Impl.create(
                FcmRetryWorker_Factory.create(apiProvider, prefsProvider))),
            "com.jalnora.jaramana.utils.ImageUploadWorker" to worker(ImageUploadWorker_AssistedFactory_Impl.create(
                ImageUploadWorker_Factory.create(apiProvider, pendingUploadDao, prefsProvider)))
        ))
    }

    /** The @HiltViewModel classes: each one's key (X_HiltModules.KeyModule) and its X_Factory. */
    private val viewModelEntries: List<Triple<Class<out ViewModel>, Boolean, Provider<out ViewModel>>> = listOf(
        Triple(CurrencyViewModel::class.java, CurrencyViewModel_HiltModules.KeyModule.provide(),
            CurrencyViewModel_Factory.create(prefsProvider)),
        Triple(StoreViewModel::class.java, StoreViewModel_HiltModules.KeyModule.provide(),
            StoreViewModel_Factory.create(apiProvider, prefsProvider)),
        Triple(ProductViewModel::class.java, ProductViewModel_HiltModules.KeyModule.provide(),
            ProductViewModel_Factory.create(apiProvider, prefsProvider)),
        Triple(DeliveryViewModel::class.java, DeliveryViewModel_HiltModules.KeyModule.provide(),
            DeliveryViewModel_Factory.create(apiProvider)),
        Triple(ProfileViewModel::class.java, ProfileViewModel_HiltModules.KeyModule.provide(),
            ProfileViewModel_Factory.create(prefsProvider, apiProvider)),
        Triple(StoreLoginViewModel::class.java, StoreLoginViewModel_HiltModules.KeyModule.provide(),
            StoreLoginViewModel_Factory.create(apiProvider, prefsProvider)),
        Triple(StoreRequestViewModel::class.java, StoreRequestViewModel_HiltModules.KeyModule.provide(),
            StoreRequestViewModel_Factory.create(apiProvider, prefsProvider)),
        Triple(DashboardViewModel::class.java, DashboardViewModel_HiltModules.KeyModule.provide(),
            DashboardViewModel_Factory.create(apiProvider, prefsProvider, pendingUploadDao, contextProvider)),
        Triple(AnalyticsViewModel::class.java, AnalyticsViewModel_HiltModules.KeyModule.provide(),
            AnalyticsViewModel_Factory.create(apiProvider, prefsProvider)),
        Triple(HomeViewModel::class.java, HomeViewModel_HiltModules.KeyModule.provide(),
            HomeViewModel_Factory.create(apiProvider, storeDao, categoryDao, offerDao, prefsProvider)),
        Triple(OffersViewModel::class.java, OffersViewModel_HiltModules.KeyModule.provide(),
            OffersViewModel_Factory.create(apiProvider)),
        Triple(SearchViewModel::class.java, SearchViewModel_HiltModules.KeyModule.provide(),
            SearchViewModel_Factory.create(apiProvider, prefsProvider))
    )
    /**
     * HiltViewModelFactory reads this map through ActivityViewModelEntryPoint to decide which
     * classes it creates. A ViewModel missing from viewModelEntries gets neither a key nor a
     * provider here.
     */
    val viewModelKeys: Map<Class<*>, Boolean> = viewModelEntries.associate { it.first to it.second }
    /**
     * Built once when the graph is created and shared by every ViewModelFactories instance; each
     * provider is the one made by that class's generated X_Factory.
     */
    private val viewModels: Map<Class<*>, Provider<ViewModel>> =
        viewModelEntries.associate { it.first to viewModel(it.third) }

    /** Builds the ViewModel component that HiltViewModelFactory asks for each ViewModel it makes. */
    val viewModelComponentBuilder: ViewModelComponentBuilder
        get() = object : ViewModelComponentBuilder {
            // The getter makes a new builder object on every read. Both setters return that
            // builder so calls can chain; the values passed to them are not kept, and build
            // depends only on the outer viewModels map.
            override fun savedStateHandle(handle: SavedStateHandle) = this
            override fun viewModelLifecycle(lifecycle: ViewModelLifecycle) = this
            override fun build(): ViewModelComponent = ViewModelFactories()
        }

    /**
     * Inner, so each component reads the outer graph's viewModels map instead of copying it.
     */
    private inner class ViewModelFactories : ViewModelComponent, GeneratedComponent,
        HiltViewModelFactory.ViewModelFactoriesEntryPoint {
        override fun getHiltViewModelMap() = viewModels
        /**
         * No assisted ViewModels are registered, so this map is always empty.
         */
        override fun getHiltViewModelAssistedMap() = emptyMap<Class<*>, Any>()
    }

    /**
     * Returns the lazy radio, so every caller of this entry point gets the same controller.
     */
    override fun radioController(): RadioController = radio

    /**
     * Each call builds a fresh members injector from the api and prefs providers and fills the
     * service's injected members. The values injected are still the shared singletons.
     */
    override fun injectJaramanaFirebaseService(jaramanaFirebaseService: JaramanaFirebaseService) =
        JaramanaFirebaseService_MembersInjector.create(apiProvider, prefsProvider)
            .injectMembers(jaramanaFirebaseService)

    /**
     * These casts only change the generic types to what the worker map and the ViewModel map
     * expect; with erasure, nothing is checked at runtime by them.
     */
    @Suppress("UNCHECKED_CAST")
    private fun worker(factory: Provider<out WorkerAssistedFactory<*>>) =
        factory as Provider<WorkerAssistedFactory<out ListenableWorker>>

    @Suppress("UNCHECKED_CAST")
    private fun viewModel(factory: Provider<out ViewModel>) = factory as Provider<ViewModel>
}
