/*
 * Result of a token refresh in camelCase: the new token type, access token, refresh token and a
 * lifetime. The first three line up with LoginInfo's token fields, while expiresIn is a lifetime
 * and LoginInfo keeps an expiresTime.
 */
package com.elretia.rig.bean.network;

/**
 * 刷新令牌接口的返回
 */
public class RefreshTokenResponse {
    private String tokenType;
    private String accessToken;
    private String refreshToken;
    private long expiresIn;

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
}
