package com.elretia.rig;

import com.elretia.rig.bean.database.LoginInfo;
import com.elretia.rig.bean.network.AppConfig;

public class AppInfo {
    public static boolean sOpenMini = false;
    public static AppConfig sAppConfig;

    /**
     * 华为手机测试账号判断
     */
    public static  boolean sIsHwCheck = false;

    public static void checkHw(LoginInfo loginInfo) {
        // Any exception, such as a null loginInfo or nickname, is swallowed and clears sIsHwCheck.
        try {
            if (loginInfo.getNickName().contains("ZZ00000000")) {
                sIsHwCheck = true;
            } else {
                sIsHwCheck = false;
            }
        } catch (Exception e) {
            sIsHwCheck = false;
        }

    }
}
