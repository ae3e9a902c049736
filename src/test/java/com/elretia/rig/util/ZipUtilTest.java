package com.elretia.rig.util;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ZipUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aZippedFolderUnpacksToTheSameFiles() throws Exception {
        File src = tmp.newFolder("app");
        new File(src, "www").mkdirs();
        Files.write(new File(src, "www/index.html").toPath(), "<p>hi</p>".getBytes(StandardCharsets.UTF_8));
        File zip = new File(tmp.getRoot(), "app.zip");

        ZipUtil.ZipCompress(src.getPath(), zip.getPath());
        File out = tmp.newFolder("out");
        ZipUtil.ZipUncompress(zip.getPath(), out.getPath());

        File unpacked = Files.walk(out.toPath()).map(java.nio.file.Path::toFile)
                .filter(f -> f.getName().equals("index.html")).findFirst().orElseThrow();
        assertEquals("<p>hi</p>", new String(Files.readAllBytes(unpacked.toPath()), StandardCharsets.UTF_8));
    }
}
