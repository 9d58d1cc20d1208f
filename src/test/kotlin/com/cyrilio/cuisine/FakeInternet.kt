package com.cyrilio.cuisine

import java.io.FileInputStream
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * HTTPS server on 127.0.0.1:443 answering for the app's fixed hosts. The JVM maps those names to
 * 127.0.0.1 (-Djdk.net.hosts.file) and trusts the server's certificate (-Djavax.net.ssl.trustStore);
 * both files come from tools/TestNet.java, named in the surefire argLine.
 */
class FakeInternet(private val routes: Map<String, MockResponse>) : AutoCloseable {
    val server = MockWebServer()

    fun start(): FakeInternet {
        val password = System.getProperty("test.net.password").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("test.net.keystore")).use { keyStore.load(it, password) }
        val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        kmf.init(keyStore, password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(kmf.keyManagers, null, null)
        server.useHttps(tls.socketFactory, false)
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                // HTTP/1.1 sends Host, HTTP/2 (OkHttp negotiates it by ALPN) sends :authority
                val host = request.getHeader("Host") ?: request.getHeader(":authority")
                val key = host!!.substringBefore(':') + request.path
                return routes[key]?.clone() ?: MockResponse().setResponseCode(404).setBody("no route: $key")
            }
        }
        server.start(InetAddress.getByName("127.0.0.1"), 443)
        return this
    }

    override fun close() = server.shutdown()
}

fun html(body: String) = MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(body)
fun json(body: String) = MockResponse().setHeader("Content-Type", "application/json").setBody(body)
fun text(body: String) = MockResponse().setHeader("Content-Type", "text/plain; charset=utf-8").setBody(body)
