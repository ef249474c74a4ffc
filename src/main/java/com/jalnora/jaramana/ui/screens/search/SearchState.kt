package com.jalnora.jaramana.ui.screens.search

import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Product
import com.jalnora.jaramana.data.model.Store

/**
 * The search screen's state; every field has a default, so clearSearch starts from SearchState().
 * selectedCategoryId is -1 when no category is chosen.
 */
data class SearchState(
    val query: String = "",
    val suggestions: List<String> = emptyList(),
    val isSearching: Boolean = false,
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val aiSuggestions: List<String> = emptyList(),
    val noResults: Boolean = false,
    val currentPage: Int = 1,
    val hasMoreResults: Boolean = false,
    val products: List<Product> = emptyList(),
    val stores: List<Store> = emptyList(),
    val allStores: List<Store> = emptyList(),
    val error: String? = null,
    val categories: List<Category> = emptyList(),
    val searchHistory: List<String> = emptyList(),
    val selectedCategoryId: Int = -1,
    val selectedCategoryName: String = "",
    val selectedTabIndex: Int = 0,
    val isAiEnabled: Boolean = false
)
