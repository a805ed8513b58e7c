/*
 * Builds one shared Retrofit instance for the server API. The instance is created on the first
 * getClient call and reused after that. getClient first makes sure the OkHttp client exists
 * through initOkHttp. It then wraps that client in Retrofit with the RxJava2 call adapter and a
 * lenient Gson converter, so RequestInterface methods return Observables.
 */
package com.welnerio.pharmacy.server

import android.content.Context

import com.google.gson.GsonBuilder
import com.welnerio.pharmacy.constant.Constants

import java.util.concurrent.TimeUnit
import javax.net.ssl.HttpsURLConnection

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {
    private const val REQUEST_TIMEOUT = 60
    private var okHttpClient: OkHttpClient? = null
    private var retrofit: Retrofit? = null

    /**
     * Once retrofit is set, later calls return the same instance, so the first call fixes the base
     * URL, the HTTP client and the converters.
     */
    fun getClient(context: Context): Retrofit {
        if (okHttpClient == null)
            initOkHttp(context)

        val gson = GsonBuilder()
            .setLenient()
            .create()
        if (retrofit == null) {
            retrofit = Retrofit.Builder()
                .baseUrl(Constants.BASE_URL)
                .client(okHttpClient!!)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build()
        }
        return retrofit!!
    }

    private fun initOkHttp(context: Context) {
        // A TLS host is accepted only when its name matches Constants.HOSTNAME, ignoring case, and
        // the platform default verifier also accepts the session. Any other host fails even with a
        // valid certificate. Connect, read and write each time out after 60 seconds.
        val httpClient = OkHttpClient().newBuilder()
            .hostnameVerifier { hostName, sslSession ->
                hostName.equals(
                    Constants.HOSTNAME,
                    ignoreCase = true
                ) && HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, sslSession)
            }
            .connectTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .readTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
            .writeTimeout(REQUEST_TIMEOUT.toLong(), TimeUnit.SECONDS)
        try {
            httpClient.addInterceptor(object : Interceptor {
                override fun intercept(chain: Interceptor.Chain): Response {
                    val request = chain.request().newBuilder().build()
                    return chain.proceed(request)
                }
            })
        } catch (e: Exception) {
        }

        okHttpClient = httpClient.build()
    }
}
