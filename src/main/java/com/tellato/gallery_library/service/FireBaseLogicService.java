package com.tellato.gallery_library.service;

import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.SingleValueData;

import retrofit2.http.GET;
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

}
