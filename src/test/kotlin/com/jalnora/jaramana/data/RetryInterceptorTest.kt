/*
 * Checks the retry behaviour of the OkHttp client that NetworkModule builds. It runs against a
 * local JDK HttpServer that fails a set number of requests and counts every request it receives.
 */
package com.jalnora.jaramana.data

import com.jalnora.jaramana.data.api.NetworkModule
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Test

class RetryInterceptorTest {

    /** Answers 500 to the first `failures` requests, then 200. */
    private fun server(failures: Int, hits: AtomicInteger) =
        HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val code = if (hits.incrementAndGet() <= failures) 500 else 200
                // A length of -1 sends no body, so only the status code reaches the client.
                ex.sendResponseHeaders(code, -1)
                ex.close()
            }
            start()
        }

    private fun call(failures: Int): Pair<Int, Int> {
        val hits = AtomicInteger()
        val server = server(failures, hits)
        try {
            val client = NetworkModule.provideOkHttpClient()
            // The server was bound to port 0, so the OS chose the port and it has to be read back
            // from the server's address.
            val url = "http://127.0.0.1:${server.address.port}/x"
            // The retries happen inside execute, so the code returned here is the last attempt's,
            // and use closes the response.
            val code = client.newCall(Request.Builder().url(url).build()).execute().use { it.code }
            return code to hits.get()
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun aFailedCallIsRetriedAtMostMaxRetriesTimes() {
        assertEquals(200 to 2, call(failures = 1))
        // One call and three retries, then the failure reaches the caller.
        assertEquals(500 to 4, call(failures = 10))
    }
}
