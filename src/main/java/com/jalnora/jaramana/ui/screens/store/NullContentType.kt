/*
 * Content-type function that returns null for every item it receives.
 */
package com.jalnora.jaramana.ui.screens.store

internal object NullContentType : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
