/*
 * Entity persisting one mini-app token set per appId. Apart from id and appId, its fields match
 * MiniAppLoginResponse one for one in camelCase (access_token to accessToken and so on). Storing a
 * response therefore means copying each field across and tagging the copy with the app it was
 * issued for.
 */
package com.elretia.rig.bean.database;

/**
 * Entity of table MINI_APP_LOGIN_INFO; its DAO is MiniAppLoginInfoDao.
 */
public class MiniAppLoginInfo {
    /**
     * Boxed Long, null until the row exists.
     */
    private Long id;
    /**
     * The only field with no counterpart in the response; it is what ties a stored token set to a
     * mini app.
     */
    private String appId;
    private String tokenType;
    private String accessToken;
    private String refreshToken;
    /**
     * A primitive long that reads 0 when unset. As named it is a lifetime, not an instant, and
     * this class keeps no issue time beside it.
     */
    private long expiresIn;
    private String scope;
    private String sub;
    private String keyVersion;
    private String userId;
    private String userRepository;
    private String nickName;
    private String iss;
    private String prodCode;
    private String tenantCode;
    private String jti;

    public MiniAppLoginInfo() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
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

    public long getExpiresIn() {
        return expiresIn;
    }

    public void setExpiresIn(long expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getSub() {
        return sub;
    }

    public void setSub(String sub) {
        this.sub = sub;
    }

    public String getKeyVersion() {
        return keyVersion;
    }

    public void setKeyVersion(String keyVersion) {
        this.keyVersion = keyVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserRepository() {
        return userRepository;
    }

    public void setUserRepository(String userRepository) {
        this.userRepository = userRepository;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getProdCode() {
        return prodCode;
    }

    public void setProdCode(String prodCode) {
        this.prodCode = prodCode;
    }

    public String getTenantCode() {
        return tenantCode;
    }

    public void setTenantCode(String tenantCode) {
        this.tenantCode = tenantCode;
    }

    public String getJti() {
        return jti;
    }

    public void setJti(String jti) {
        this.jti = jti;
    }
}
