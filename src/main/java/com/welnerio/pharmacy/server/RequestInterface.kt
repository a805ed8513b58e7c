/*
 * Declares the server endpoints as Retrofit methods. Each one takes a header map like the one
 * RequestParameters.getHeaderParameter builds, and POST calls also take a JSON body from the
 * parameter objects built there. Paths are relative to Constants.BASE_URL as set in ApiClient.
 * Each call comes back as an RxJava2 Observable through the adapter that ApiClient registers, with
 * the response parsed by its lenient Gson converter.
 */
package com.welnerio.pharmacy.server

import com.welnerio.pharmacy.models.AboutUsResponse
import com.welnerio.pharmacy.models.BannerResponse
import com.welnerio.pharmacy.models.InfoParameter
import com.welnerio.pharmacy.models.InfoResponse
import com.welnerio.pharmacy.models.ProductDetailResponse
import com.welnerio.pharmacy.models.ProductParameter
import com.welnerio.pharmacy.models.ProductParameterWithId
import com.welnerio.pharmacy.models.ProductResponse
import com.welnerio.pharmacy.models.StoreParameter
import com.welnerio.pharmacy.models.StoreResponse
import com.welnerio.pharmacy.models.UpdateParameter
import com.welnerio.pharmacy.models.UpdateResponse

import io.reactivex.Observable

import java.util.HashMap

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.POST

interface RequestInterface {


    /**
     * Sends the device record built by RequestParameters.getInfoParameter. This call and the two
     * GET calls below declare a nullable response type, unlike the others.
     */
    @POST("capture/info")
    fun getInfo(
        @HeaderMap headers: HashMap<String, String>,
        @Body infoParameter: InfoParameter
    ): Observable<InfoResponse?>


    @POST("check/version")
    fun checkVersion(
        @HeaderMap headers: HashMap<String, String>,
        @Body updateParameter: UpdateParameter
    ): Observable<UpdateResponse>

    @GET("banners")
    fun getBanners(
        @HeaderMap headers: HashMap<String, String>
    ): Observable<BannerResponse?>


    @GET("data")
    fun getAboutUsData(
        @HeaderMap headers: HashMap<String, String>
    ): Observable<AboutUsResponse?>


    /**
     * The body carries the query, the page number and the fixed api_version, as built by
     * RequestParameters.getProductParameters.
     */
    @POST("query/products")
    fun getProducts(
        @HeaderMap headers: HashMap<String, String>,
        @Body productParameter: ProductParameter
    ): Observable<ProductResponse>

    /**
     * The body pairs a product id with the search keyword, as built by
     * RequestParameters.getProductById.
     */
    @POST("query/product_detail")
    fun getProductById(
        @HeaderMap headers: HashMap<String, String>,
        @Body productParameterWithId: ProductParameterWithId
    ): Observable<ProductDetailResponse>

    /**
     * The body carries the query, page, coordinates and the optional express flag from
     * RequestParameters.getStoreParameters.
     */
    @POST("query/stores")
    fun getStores(
        @HeaderMap headers: HashMap<String, String>,
        @Body storeParameter: StoreParameter
    ): Observable<StoreResponse>

}
