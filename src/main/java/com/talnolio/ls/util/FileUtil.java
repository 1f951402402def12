package com.talnolio.ls.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;

public class FileUtil {

  /**
   * @return a new empty directory under the system temp directory
   */
  public static File getTempDir() throws IOException {
    return Files.createTempDirectory("ls").toFile();
  }

  /**
   * Zips the files of a directory (without subdirectories) into a new temp file.
   *
   * @return the zip file
   */
  public static File pack(File dir) throws IOException {
    File zip = File.createTempFile(dir.getName(), ".zip");
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
      for (File file : dir.listFiles()) {
        if (file.isFile()) {
          out.putNextEntry(new ZipEntry(file.getName()));
          FileUtils.copyFile(file, out);
          out.closeEntry();
        }
      }
    }
    return zip;
  }
}
