/*
 * Plain mutable holder for one message: post date, subject, body, sender name and avatar, and an
 * optional file with its type. It has no logic, and every field starts null until its setter is
 * called.
 */
package com.cyvotor.android.api;

/**
 * A message of the messaging center (support conversation).
 */
public class MessageBean {

    /**
     * Boxed Long, so a missing date stays null instead of becoming zero.
     */
    private Long postDate;
    private String subject;
    private String message;
    private String username;
    private String avatar;
    /**
     * fileUrl and fileType are set independently; nothing here keeps them consistent.
     */
    private String fileUrl;
    private String fileType;

    public Long getPostDate() {
        return postDate;
    }

    public void setPostDate(Long postDate) {
        this.postDate = postDate;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }
}
