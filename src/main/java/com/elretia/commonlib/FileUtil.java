/*
 * Provides file helpers: creating a file with its missing parent folders, copying a stream into an
 * existing file, Base64-encoding a file's bytes, and deleting a directory tree children first.
 * Streams are closed through IoCloseUtil.closeIo, which ignores close errors.
 */
package com.elretia.commonlib;

import android.util.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

    /**
     * 创建新文件，必要时先创建父文件夹
     *
     * @param file 创建文件全名
     */
    public boolean createNewFile(File file) {
        if (file == null) {
            return false;
        }

        // An existing regular file returns false. An existing directory at this path also ends in
        // false, since File.createNewFile returns false when the path already exists.
        if (file.exists() && file.isFile()) {
            return false;
        }

        File parentFile = file.getParentFile();
        if (parentFile != null) {
            // If the parent path is a regular file, mkdirs fails and this returns false.
            if (!parentFile.exists()
                    || !parentFile.isDirectory()) {//父文件夹不存在，或者存在的是一个文件，则创建父文件夹
                boolean mkdirs = parentFile.mkdirs();
                if (!mkdirs) {
                    return false;//创建文件夹失败
                }
            }
        }

        try {
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * 将inputStream里面的内容写入到outputFile中
     */
    public void writeTo(InputStream inputStream, File outputFile) throws IOException {
        // The target must already exist as a regular file, for example one made by createNewFile.
        // FileOutputStream then truncates it before the copy.
        if (inputStream == null || outputFile == null || !outputFile.exists() || !outputFile.isFile()) {
            throw new IOException("参数异常");
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            bis = new BufferedInputStream(inputStream);
            bos = new BufferedOutputStream(new FileOutputStream(outputFile));
            byte[] buffer = new byte[1024];
            int len;
            while ((len = bis.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }
            bos.flush();
        } finally {
            // Closing bis also closes the caller's inputStream.
            IoCloseUtil.closeIo(bis);
            IoCloseUtil.closeIo(bos);
        }
    }

    /**
     * 文件转base64
     */
    public String fileToBase64(File file) {
        byte[] bytes = fileToByte(file);
        // A zero-length file gives an empty string, and so does a null array when opening the file
        // failed.
        if (bytes == null || bytes.length < 1) {
            return "";
        }
        return Base64.encodeToString(fileToByte(file), Base64.NO_WRAP);
    }

    private byte[] fileToByte(File file) {
        FileInputStream fileInputStream = null;
        byte[] buffer = null;

        try {
            fileInputStream = new FileInputStream(file);
            // 创建byte数组  用于放文件字节数据
            buffer = new byte[(int) file.length()];
            // 读取文件中的内容放到byte数组中
            fileInputStream.read(buffer);
            // 关流
            fileInputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            IoCloseUtil.closeIo(fileInputStream);
        }
        return buffer;
    }

    /**
     * 递归删除目录下的所有文件及子目录下所有文件
     *
     * @param dir 将要删除的文件目录
     */
    public void deleteDir(File dir) {
        // listFiles is null when dir is not a directory, so a plain file passed in is simply
        // removed by the final delete.
        File[] files = dir.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                // Children go first because File.delete cannot remove a non-empty directory.
                if (files[i].isDirectory()) {
                    deleteDir(files[i]);
                } else {
                    files[i].delete();
                }
            }
        }
        dir.delete();
    }

}
