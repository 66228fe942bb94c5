package com.tellato.gallery_library.data;

/**
 * One user record under the users directory on the server, keyed by the user's uid.
 */
public class FirebaseUserData {
    private String userName;
    private String userUID;

    public FirebaseUserData(String userName, String userUID) {
        this.userName = userName;
        this.userUID = userUID;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserUID() {
        return userUID;
    }
}
