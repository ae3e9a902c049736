package com.elretia.rig.bean.js;

import java.util.HashMap;

/**
 * 打开安检用户列表页面的请求，字段由页面决定，原样转发
 */
public class OpenSecurityCheckUserListPageRequest extends HashMap<String, Object> {
}
