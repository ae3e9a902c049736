/*
 * Container for the login API's types. Its only member is the nested Result, whose snake_case
 * fields carry the issued token set together with the user's id and nickname.
 */
package com.elretia.rig.bean.network;

/**
 * 登录接口的返回
 */
public class LoginResponse {

    /**
     * 登录成功后的令牌信息
     */
    public static class Result {
        /**
         * access_token, token_type, refresh_token, user_id and nick_name correspond to LoginInfo's
         * accessToken, tokenType, refreshToken, userId and nickName.
         */
        private String access_token;
        private String token_type;
        private String refresh_token;
        /**
         * A lifetime that reads 0 when absent. LoginInfo keeps an expiresTime instead, so the two
         * fields are paired by meaning, not by name.
         */
        private long expires_in;
        private String user_id;
        private String nick_name;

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

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getNick_name() {
            return nick_name;
        }

        public void setNick_name(String nick_name) {
            this.nick_name = nick_name;
        }
    }
}
