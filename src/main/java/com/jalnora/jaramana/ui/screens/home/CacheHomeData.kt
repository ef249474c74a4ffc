/*
 * Copies home-screen stores, categories and offers from model objects into local entity objects,
 * field by field. It then writes them through the view model's three DAOs in a fixed order:
 * stores, then categories, then offers.
 */
package com.jalnora.jaramana.ui.screens.home

import com.jalnora.jaramana.data.local.CategoryEntity
import com.jalnora.jaramana.data.local.OfferEntity
import com.jalnora.jaramana.data.local.StoreEntity
import com.jalnora.jaramana.data.model.Category
import com.jalnora.jaramana.data.model.Offer
import com.jalnora.jaramana.data.model.Store

internal suspend fun HomeViewModel.cacheHomeData(
        stores: List<Store>,
        categories: List<Category>,
        offers: List<Offer>
    ) {
        // Any exception from mapping or inserting is caught and discarded, so callers never see a
        // failure. If the store insert throws, the category and offer inserts are skipped, and
        // inserts that already ran are not undone here.
        try {
            // The model's plan field is stored as the entity's plan.
            storeDao.insertStores(stores.map { s ->
                StoreEntity(
                    id = s.id,
                    name = s.name,
                    logoUrl = s.logoUrl,
                    coverUrl = s.coverUrl,
                    whatsapp = s.whatsapp,
                    city = s.city,
                    street = s.street,
                    isOpenNow = s.isOpenNow,
                    brandColor = s.brandColor,
                    plan = s.plan,
                    isFeatured = s.isFeatured
                )
            })
            // Category display order travels in sortOrder, which is copied unchanged.
            categoryDao.insertAll(categories.map { c ->
                CategoryEntity(
                    id = c.id,
                    name = c.name,
                    icon = c.icon,
                    sortOrder = c.sortOrder
                )
            })
            // Each offer keeps its own storeName copy alongside storeId.
            offerDao.insertAll(offers.map { o ->
                OfferEntity(
                    id = o.id,
                    storeId = o.storeId,
                    title = o.title,
                    priceBefore = o.priceBefore,
                    priceAfter = o.priceAfter,
                    storeName = o.storeName,
                    productImage = o.productImage
                )
            })
        } catch (_: Exception) { }
    }
