/*
 * Gson-serialisable holder for a painting: local file paths, author and name that sendDataToServer
 * reads to upload files and build a server record, or a server record carried in
 * firebasePaintingData.
 */
package com.tellato.gallery_library.data;

/**
 * A painting on its way to the server, or on its way from the gallery list to the preview (carried
 * as Gson JSON). File paths are the local ones.
 */
public class PublicGalleryData {
    /**
     * Required for sending: upload opens it as a File and puts it in the bucket.
     */
    private String templateFilePath;
    private String thumbFilePath;
    /**
     * Optional: sendDataToServer uploads it only when it is not null.
     */
    private String jsonFilePath;
    private String authorName;
    /**
     * Becomes the record's projectAuthorUID, which the user and author lists query by.
     */
    private String authorUid;
    private String projectName;
    /**
     * The server record of a painting already in the gallery; sendDataToServer does not read it.
     */
    private FirebasePaintingData firebasePaintingData;

    public String getTemplateFilePath() {
        return templateFilePath;
    }

    public void setTemplateFilePath(String templateFilePath) {
        this.templateFilePath = templateFilePath;
    }

    public String getThumbFilePath() {
        return thumbFilePath;
    }

    public void setThumbFilePath(String thumbFilePath) {
        this.thumbFilePath = thumbFilePath;
    }

    public String getJsonFilePath() {
        return jsonFilePath;
    }

    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getAuthorUid() {
        return authorUid;
    }

    public void setAuthorUid(String authorUid) {
        this.authorUid = authorUid;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public FirebasePaintingData getFirebasePaintingData() {
        return firebasePaintingData;
    }

    public void setFirebasePaintingData(FirebasePaintingData firebasePaintingData) {
        this.firebasePaintingData = firebasePaintingData;
    }

    @Override
    public String toString() {
        return "PublicGalleryData{" + projectName + " by " + authorName + ", template " + templateFilePath
                + ", json " + jsonFilePath + "}";
    }
}
