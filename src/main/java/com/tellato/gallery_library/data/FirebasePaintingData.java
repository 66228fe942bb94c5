/*
 * Holds one painting record as Gson maps it to and from the server's JSON, so each field name is
 * the JSON key it reads and writes, and renaming one changes the server data. PublicGallery fills
 * it when sending and changes likesCount, likes and downloadsCount on the server.
 */
package com.tellato.gallery_library.data;

import java.util.HashMap;
import java.util.Map;

/**
 * One painting record under the paintings directory on the server. projectStatusId is 1 while the
 * painting waits for acceptance, 2 once accepted and 0 when rejected. likes holds the uid of every
 * user who liked it.
 */
public class FirebasePaintingData {
    /**
     * A random 32-hex key from sendDataToServer; it also names the record in its server path and
     * prefixes its uploaded files.
     */
    private String dataKey;
    private String projectName;
    private String projectAuthor;
    private String projectAuthorUID;
    private String templateUrl;
    private String thumbnailUrl;
    private String projectJsonUrl;
    private String localTemplatePath;
    /**
     * Milliseconds since the epoch, from the sending device's clock.
     */
    private long date;
    private int projectStatusId;
    /**
     * Kept beside likes rather than counted from it; launchLikeAction raises both together.
     */
    private long likesCount;
    /**
     * Raised by one on each launchViewAction.
     */
    private long downloadsCount;
    private Map<String, Boolean> likes;

    public String getDataKey() {
        return dataKey;
    }

    public void setDataKey(String dataKey) {
        this.dataKey = dataKey;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getProjectAuthor() {
        return projectAuthor;
    }

    public void setProjectAuthor(String projectAuthor) {
        this.projectAuthor = projectAuthor;
    }

    public String getProjectAuthorUID() {
        return projectAuthorUID;
    }

    public void setProjectAuthorUID(String projectAuthorUID) {
        this.projectAuthorUID = projectAuthorUID;
    }

    public String getTemplateUrl() {
        return templateUrl;
    }

    public void setTemplateUrl(String templateUrl) {
        this.templateUrl = templateUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getProjectJsonUrl() {
        return projectJsonUrl;
    }

    public void setProjectJsonUrl(String projectJsonUrl) {
        this.projectJsonUrl = projectJsonUrl;
    }

    public String getLocalTemplatePath() {
        return localTemplatePath;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public int getProjectStatusId() {
        return projectStatusId;
    }

    public void setProjectStatusId(int projectStatusId) {
        this.projectStatusId = projectStatusId;
    }

    public long getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(long likesCount) {
        this.likesCount = likesCount;
    }

    public long getDownloadsCount() {
        return downloadsCount;
    }

    /**
     * Never null: a painting nobody liked has an empty map.
     */
    public Map<String, Boolean> getLikes() {
        // Gson leaves the field null when the JSON has no likes key; the map made here is kept, so
        // later puts stay on this object.
        if (likes == null) {
            likes = new HashMap<>();
        }
        return likes;
    }

    @Override
    public String toString() {
        return "FirebasePaintingData{" + dataKey + ", " + projectName + " by " + projectAuthor + ", status "
                + projectStatusId + ", likes " + likesCount + ", views " + downloadsCount + "}";
    }
}
