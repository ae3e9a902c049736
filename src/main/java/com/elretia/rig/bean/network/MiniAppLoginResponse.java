/*
 * Mini-app token set in the snake_case form of the response. Each field has a camelCase twin in
 * MiniAppLoginInfo, which adds only an id and the appId. Persisting a response is therefore a
 * field-by-field copy plus the app it belongs to.
 */
package com.elretia.rig.bean.network;

/**
 * 用户令牌换取的小程序令牌
 */
public class MiniAppLoginResponse {
    private String access_token;
    private String token_type;
    private String refresh_token;
    /**
     * Primitive long, so a missing value reads 0; it holds a lifetime, and no issue time is kept
     * next to it.
     */
    private long expires_in;
    private String scope;
    private String sub;
    private String key_version;
    private String user_id;
    private String user_repository;
    private String nick_name;
    private String iss;
    private String prod_code;
    private String tenant_code;
    /**
     * All string fields default to null, so any field missing from a response stays null here and
     * in its copied twin.
     */
    private String jti;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getToken_type() {
        return token_type;
    }

    public void setToken_type(String token_type) {
        this.token_type = token_type;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public long getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(long expires_in) {
        this.expires_in = expires_in;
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

    public String getKey_version() {
        return key_version;
    }

    public void setKey_version(String key_version) {
        this.key_version = key_version;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getUser_repository() {
        return user_repository;
    }

    public void setUser_repository(String user_repository) {
        this.user_repository = user_repository;
    }

    public String getNick_name() {
        return nick_name;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public String getIss() {
        return iss;
    }

    public void setIss(String iss) {
        this.iss = iss;
    }

    public String getProd_code() {
        return prod_code;
    }

    public void setProd_code(String prod_code) {
        this.prod_code = prod_code;
    }

    public String getTenant_code() {
        return tenant_code;
    }

    public void setTenant_code(String tenant_code) {
        this.tenant_code = tenant_code;
    }

    public String getJti() {
        return jti;
    }

    public void setJti(String jti) {
        this.jti = jti;
    }
}
