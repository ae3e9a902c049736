/*
 * Wraps a Context so that its resources use the language tag saved in private preferences; the
 * Context is left as it is when no tag is saved.
 */
package cn.com.britevel.commonlib.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/**
 * 应用语言：保存的语言标签（如 zh-CN、en）写入 Context 的配置；未设置时跟随系统
 */
public class LanguageUtil {
    private static final String PREFERENCE = "britevel_language";
    private static final String KEY_LANGUAGE = "language";

    public static Context initLocal(Context context) {
        String tag = context.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getString(KEY_LANGUAGE, null);
        // With no saved tag the original context is returned unchanged, so the system locale still
        // applies.
        if (tag == null) {
            return context;
        }
        // Copying the current configuration keeps every other setting, so only the locale differs
        // in the new context.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.forLanguageTag(tag));
        return context.createConfigurationContext(configuration);
    }
}
