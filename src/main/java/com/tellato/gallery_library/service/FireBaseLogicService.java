/*
 * Declares Retrofit endpoints, each returning an RxJava Observable, that read and write painting
 * and user records and upload files over the Firebase REST API. Every method takes the complete
 * request URL through @Url, so callers build the path and any query string themselves.
 */
package com.tellato.gallery_library.service;

import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;
import com.tellato.gallery_library.data.SingleValueData;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.PUT;
import retrofit2.http.Url;

import rx.Observable;

/**
 * Retrofit interface to access Firebase services through the REST API.
 */

public interface FireBaseLogicService {

    @GET
    Observable<FirebasePaintingData[]> getPaintings(@Url String url);

    @GET
    Observable<SingleValueData> getSingleValue(@Url String url);

    @GET
    Observable<FirebasePaintingData> getPainting(@Url String url);

    @GET
    Observable<FirebaseUserData[]> getUsers(@Url String url);

    @PUT
    Observable<FirebaseUserData> putUser(@Url String url, @Body FirebaseUserData user);

    @PUT
    Observable<FirebasePaintingData> putPainting(@Url String url, @Body FirebasePaintingData painting);

    /**
     * Sends only the given field names and values as the body, so a PATCH changes those fields and
     * leaves the rest of the record as it is.
     */
    @PATCH
    Observable<ResponseBody> patch(@Url String url, @Body Map<String, Object> values);

    /**
     * Takes a ready-made RequestBody, so the caller supplies the file bytes and their media type.
     */
    @PUT
    Observable<ResponseBody> putFile(@Url String url, @Body RequestBody file);

}
