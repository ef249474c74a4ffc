/*
 * Returns the offers that offerDao.getLatest yields from local storage, with no network call.
 */
package com.jalnora.jaramana.ui.screens.home

import com.jalnora.jaramana.data.local.OfferEntity

internal suspend fun HomeViewModel.loadCachedOffers(): List<OfferEntity> {
    return offerDao.getLatest()
}
