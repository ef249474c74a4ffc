package com.jalnora.jaramana.data.api

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Sends a call again when it fails: a network error or a server error (5xx). The call is tried
 * once and then at most maxRetries more times; the last failure reaches the caller.
 */
class RetryInterceptor(private val maxRetries: Int) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        var attempt = 0
        while (true) {
            try {
                val response = chain.proceed(chain.request())
                if (response.code < 500 || attempt >= maxRetries) return response
                response.close()
            } catch (e: IOException) {
                if (attempt >= maxRetries) throw e
            }
            attempt++
        }
    }
}
