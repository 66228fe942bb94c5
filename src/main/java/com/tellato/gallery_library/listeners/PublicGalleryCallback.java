package com.tellato.gallery_library.listeners;

import com.tellato.gallery_library.data.FirebasePaintingData;
import com.tellato.gallery_library.data.FirebaseUserData;

import java.util.ArrayList;

/**
 * Answers from the public gallery's server, delivered on the main thread.
 */
public interface PublicGalleryCallback {
    /**
     * A list of paintings, or null when the server could not be read.
     */
    void onPaintingsDataRetrieved(ArrayList<FirebasePaintingData> firebasePaintingDataList);

    /**
     * The user as stored on the server, or null when the name is taken or could not be stored.
     */
    void onUserDataChanged(FirebaseUserData firebaseUserData);

    /**
     * One painting read afresh from the server.
     */
    void onPaintingsDataChanged(FirebasePaintingData firebasePaintingData);
}
