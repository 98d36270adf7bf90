/*
 * Stand-in for the NOS upload SDK: where one file goes (bucket and object), with its upload token
 * and content type.
 */
package com.netease.cloud.nos.android.core;

/**
 * The target of one upload.
 */
public class WanNOSObject {

    String bucketName;
    String objectName;
    String uploadToken;
    String contentType;

    /**
     * Creates an empty target; set the bucket, object and token before uploading.
     */
    public WanNOSObject() {
    }

    /**
     * Sets the bucket the file goes to.
     */
    public void setNosBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Sets the object name (key) of the file within the bucket.
     */
    public void setNosObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Sets the token that authorises this upload.
     */
    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    /**
     * Sets the content type stored with the file.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
