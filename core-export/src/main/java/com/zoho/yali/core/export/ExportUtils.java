package com.zoho.yali.core.export;

import com.zoho.yali.core.view.ViewContext;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import net.lingala.zip4j.io.outputstream.ZipOutputStream;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * Export password check and password protected zipping.
 */
public final class ExportUtils {

  /** The view context key of the export password. */
  public static final String EXPORT_PASSWORD = "exportPassword";

  private ExportUtils() {
  }

  public static boolean isExportPasswordProtected(ViewContext viewContext) {
    String password = getExportPassword(viewContext);
    return password != null && !password.isEmpty();
  }

  public static String getExportPassword(ViewContext viewContext) {
    return (String) viewContext.get(EXPORT_PASSWORD);
  }

  /**
   * Writes an AES-encrypted zip whose one entry holds the file, named fileName with the file's extension.
   */
  public static void generateZip(OutputStream outputStream, File file, String fileName, String password) throws IOException {
    ZipParameters parameters = new ZipParameters();
    parameters.setEncryptFiles(true);
    parameters.setEncryptionMethod(EncryptionMethod.AES);
    String name = file.getName();
    parameters.setFileNameInZip(fileName + name.substring(name.lastIndexOf('.')));

    try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream, password.toCharArray())) {
      zipOutputStream.putNextEntry(parameters);
      Files.copy(file.toPath(), zipOutputStream);
      zipOutputStream.closeEntry();
    }
  }
}
