/*
 * Returns the categories that categoryDao.getAll yields from local storage, with no network call.
 */
package com.jalnora.jaramana.ui.screens.home

import com.jalnora.jaramana.data.local.CategoryEntity

internal suspend fun HomeViewModel.loadCachedCategories(): List<CategoryEntity> {
    return categoryDao.getAll()
}
