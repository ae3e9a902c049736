/*
 * Packs a file or a directory tree into a zip archive, and extracts archives read from a path or a
 * stream. Compression walks the tree recursively and names each entry by its path under the
 * source's own name. File bytes are written through one buffer placed over the zip stream. Both
 * extractors write only file entries, create parent folders as needed, and skip any entry whose
 * resolved path falls outside the target directory.
 */
package com.elretia.rig.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Zip压缩
 */
public class ZipUtil {

    /**
     * 压缩文件
     *
     * @param srcFilePath 待压缩的文件路径
     * @param zipFilePath 压缩后存放路径
     */
    public static void ZipCompress(String srcFilePath, String zipFilePath) throws Exception {
        // File bytes pass through bufferedOutputStream into zipOutputStream, while entry headers
        // go straight to zipOutputStream; this is why compress flushes the buffer after each file.
        ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFilePath));
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(zipOutputStream);
        // A null base names the root after the source itself: compressing a folder logs that holds
        // a.txt gives the entry logs/a.txt.
        compress(zipOutputStream, bufferedOutputStream, new File(srcFilePath), null);
        // Closing the buffer flushes it and also closes the zip stream it wraps, which finishes
        // the archive.
        bufferedOutputStream.close();
        zipOutputStream.close();
    }

    /**
     * @param zipOutputStream         ZipOutputStream对象
     * @param bufferedOutputStream BufferedOutputStream对象
     * @param sourceFile              源文件
     * @param base                    源文件在压缩包中的路径
     */
    private static void compress(ZipOutputStream zipOutputStream, BufferedOutputStream bufferedOutputStream, File sourceFile, String base) throws IOException {
        if (base == null)
            base = sourceFile.getName();

        // 递归压缩其中的所有文件
        if (sourceFile.isDirectory()) {
            File[] flist = sourceFile.listFiles();
            // An empty folder becomes an entry with a trailing slash. The extractors below skip
            // directory entries, so they do not recreate such folders.
            if (flist.length == 0) {
                // 空文件夹
                zipOutputStream.putNextEntry(new ZipEntry(base + "/"));
            } else {
                for (int i = 0; i < flist.length; i++) {
                    // Each child's entry name adds one path level, for example logs plus a.txt
                    // gives logs/a.txt.
                    compress(zipOutputStream, bufferedOutputStream, flist[i], base + "/" + flist[i].getName());
                }
            }

        } else {
            // 向压缩包中放置文件
            zipOutputStream.putNextEntry(new ZipEntry(base));
            // Copies the file in 1024-byte chunks into the current entry.
            FileInputStream fileInputStream = new FileInputStream(sourceFile);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            int bufferCount;
            byte data[] = new byte[1024];
            while ((bufferCount = bufferedInputStream.read(data)) != -1) {
                bufferedOutputStream.write(data, 0, bufferCount);
            }
            // 写入下一个条目前先把缓冲的数据写进当前条目
            bufferedOutputStream.flush();
            bufferedInputStream.close();
            fileInputStream.close();
        }
    }

    /**
     * 解压缩
     *
     * @param zipFilePath 待解压的文件
     * @param unzipPath   释放目标地址
     */
    public static void ZipUncompress(String zipFilePath, String unzipPath) throws Exception {
        File zipfile = new File(zipFilePath);
        if (!zipfile.exists()) {
            // A missing archive is reported as an exception rather than producing an empty
            // extraction.
            throw new Exception(zipfile.getPath() + "所指文件不存在");
        }
        ZipInputStream zipInputStream=new ZipInputStream(new FileInputStream(zipfile));
        ZipEntry zipEntry;
        // The canonical path with a trailing separator rejects both escaping entries and sibling
        // folders: for target /out, an entry ../x resolves to /x and /out2/x does not start with
        // /out/, so both are skipped.
        String targetPath = new File(unzipPath, "").getCanonicalPath() + File.separator;

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            // Directories are not created from their own entries; each file's parent folders are
            // made when the file is written.
            if (!zipEntry.isDirectory()) {

                File file = new File(unzipPath, zipEntry.getName());
                // 跳过会解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (!file.exists()) {
                    // Makes every missing parent folder for the file's path.
                    new File(file.getParent()).mkdirs();
                }
                // An existing file at this path is overwritten.
                OutputStream outputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                int readLen = 0;
                byte[] buffer = new byte[1024];
                // read returns -1 at the end of the current entry, not of the whole archive, so
                // the outer loop moves on to the next entry.
                while ((readLen = zipInputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, readLen);
                }
                bufferedOutputStream.close();
                outputStream.close();
            }
        }
        zipInputStream.close();

    }

    /**
     * 解压缩
     *
     * @param inputStream 待解压文件的inputStream
     * @param unzipPath   释放目标地址
     */
    public static void ZipUncompress(InputStream inputStream, String unzipPath) throws IOException {


        // The caller keeps ownership of inputStream: neither it nor the ZipInputStream around it
        // is closed here. Apart from that, and having no existence check, this works the same as
        // the path-based version.
        ZipInputStream zipInputStream=new ZipInputStream(inputStream);
        ZipEntry zipEntry;
        String targetPath = new File(unzipPath, "").getCanonicalPath() + File.separator;

        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            if (!zipEntry.isDirectory()) {

                File file = new File(unzipPath, zipEntry.getName());
                // 跳过会解压到目标目录之外的条目
                if (!file.getCanonicalPath().startsWith(targetPath)) {
                    continue;
                }
                if (!file.exists()) {
                    new File(file.getParent()).mkdirs();
                }
                OutputStream outputStream = new FileOutputStream(file);
                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);
                int readLen = 0;
                byte[] buffer = new byte[1024];
                while ((readLen = zipInputStream.read(buffer)) != -1) {
                    bufferedOutputStream.write(buffer, 0, readLen);
                }
                bufferedOutputStream.close();
                outputStream.close();
            }
        }

    }
}
