/*
 * Returns the stores that storeDao.getFeaturedStores yields from local storage, with no network
 * call.
 */
package com.jalnora.jaramana.ui.screens.home

import com.jalnora.jaramana.data.local.StoreEntity

internal suspend fun HomeViewModel.loadCachedStores(): List<StoreEntity> {
    return storeDao.getFeaturedStores()
}
