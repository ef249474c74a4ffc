/*
 * Returns the api's categories result unchanged; nothing here stores it.
 */
package com.jalnora.jaramana.ui.screens.home

internal suspend fun HomeViewModel.fetchCategories() =
        api.getCategories()
