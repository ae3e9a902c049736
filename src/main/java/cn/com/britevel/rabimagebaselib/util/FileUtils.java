/*
 * Returns a new, uniquely named jpg path inside the image cache directory.
 */
package cn.com.britevel.rabimagebaselib.util;

import java.io.File;
import java.util.UUID;

import cn.com.britevel.rabimagebaselib.RABImageConstants;

/**
 * 临时文件
 */
public class FileUtils {

    /**
     * rab_temp 下的一个新 jpg 文件（目录会被创建）
     */
    public static File getDefaultTempPath() {
        File dir = RABImageConstants.IMAGE_CACHE_PATH;
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // Uses a random UUID with the dashes removed, which gives 32 hex characters plus .jpg.
        // Only the path is returned; the file itself is not created.
        return new File(dir, UUID.randomUUID().toString().replace("-", "") + ".jpg");
    }
}
