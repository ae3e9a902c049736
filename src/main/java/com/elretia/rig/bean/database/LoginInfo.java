/*
 * Entity for a stored login: the account credentials, the token set (type, access and refresh), an
 * expiry time, the last login time, and the user's id and nickname. All fields are mutable and
 * default to null or 0. Nothing here ties the fields together, so a caller that replaces the
 * tokens must update the expiry in the same step to keep the record consistent.
 */
package com.elretia.rig.bean.database;

/**
 * Entity of table LOGIN_INFO; its DAO is LoginInfoDao.
 */
public class LoginInfo {
    /**
     * Boxed Long, so a record not yet saved can carry a null id.
     */
    private Long id;
    private String username;
    private String password;
    private String tokenType;
    private String accessToken;
    private String refreshToken;
    /**
     * A primitive long, so an unset record reads 0 rather than null; the unit and epoch are
     * whatever the writer uses.
     */
    private long expiresTime;
    /**
     * Same default rule as expiresTime: 0 means it was never set.
     */
    private long lastLoginTime;
    private String userId;
    private String nickName;

    public LoginInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getTokenType() {
        return tokenType;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
