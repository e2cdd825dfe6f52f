/*
 * Checks the CSV table writer end to end. It covers plain output with quoting, how column writers
 * show partial values and failed transforms, and an AES zip whenever the view context holds an
 * export password. It also checks that temp files are gone after success and failure, that nested
 * exports and a second class loader do not disturb a live export, and that each export leaves one
 * audit log record.
 */
package com.zoho.yali.component.table.export.csv;

import static org.junit.jupiter.api.Assertions.*;

import com.zoho.yali.component.table.TableViewModel;
import com.zoho.yali.component.table.column.TableColumn;
import com.zoho.yali.component.table.export.csv.column.SimpleColumnCSVWriter;
import com.zoho.yali.component.table.export.csv.column.StringColumnCSVWriter;
import com.zoho.yali.core.export.ExportUtils;
import com.zoho.yali.core.export.PostExportHandler;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;
import com.zoho.yali.core.view.model.ViewModelWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;
import java.util.stream.Stream;

import net.lingala.zip4j.io.inputstream.ZipInputStream;
import net.lingala.zip4j.model.LocalFileHeader;
import net.lingala.zip4j.model.enums.EncryptionMethod;
import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class TableCSVWriterTest {

  /**
   * Expected plain output for table(): a,b is quoted for its comma, the second name is quoted with
   * its inner quotes doubled and its newline kept, and each price map shows prefix, value and
   * suffix, so 1 becomes $1 USD.
   */
  private static final String CSV = "Name,Price\n\"a,b\",$1 USD\n\"say \"\"hi\"\"\nbye\",$2 USD\n";

  private static TableViewModel table(ViewContext viewContext) {
    return new TableViewModel("prices", viewContext, List.of(
        new TableColumn("Name", value -> value, new SimpleColumnCSVWriter()),
        new TableColumn("Price", value -> Map.of("PREFIX_TEXT", "$", "VALUE", value, "SUFFIX_TEXT", " USD"), new StringColumnCSVWriter())),
        List.of(List.of("a,b", 1), List.of("say \"hi\"\nbye", 2)));
  }

  private static String write(TableViewModel table, VMWriterContext context) throws VMStreamingException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    new TableCSVWriter().write(table, context, out);
    // ISO-8859-1 maps each byte to one char and back, so zipped output survives the getBytes round
    // trip in the protected test.
    return out.toString(StandardCharsets.ISO_8859_1);
  }

  private static ViewContext protectedContext() {
    ViewContext viewContext = new ViewContext();
    // A non-empty value under this key makes isExportPasswordProtected true; the tests expect zip
    // output whenever it is set.
    viewContext.put(ExportUtils.EXPORT_PASSWORD, "secret");
    return viewContext;
  }

  private static void assertNoTempFiles() {
    // Passes when no folder whose name contains yali-csv-export exists, or when each one found is
    // empty.
    for (File dir : FileUtils.getTempDirectory().listFiles((dir, name) -> name.contains("yali-csv-export"))) {
      assertArrayEquals(new String[0], dir.list());
    }
  }

  @Test
  void plainExportWritesHeaderAndEscapedRows() throws Exception {
    assertEquals(CSV, write(table(new ViewContext()), new VMWriterContext()));
  }

  @Test
  void columnWritersWriteMissingPartsAsNothingAndFailedTransformsAsTheirMessage() throws Exception {
    TableViewModel table = new TableViewModel("v", new ViewContext(), List.of(
        new TableColumn("Rate", value -> Map.of("VALUE", value, "SUFFIX_TEXT", "%"), new StringColumnCSVWriter()),
        new TableColumn("Bad", value -> { throw new IllegalStateException("no " + value); }, new SimpleColumnCSVWriter()),
        new TableColumn("Worse", value -> { throw new IllegalStateException("none"); }, new StringColumnCSVWriter())),
        List.of(List.of("1,5", "x", "y")));
    // Rate has no PREFIX_TEXT, so 1,5 plus % gives 1,5% and is quoted for its comma; each throwing
    // column shows its exception's message.
    assertEquals("Rate,Bad,Worse\n\"1,5%\",no x,none\n", write(table, new VMWriterContext()));
  }

  @Test
  void protectedExportWritesAesZipOfTheCsvNamedByFileNameOrView() throws Exception {
    VMWriterContext context = new VMWriterContext();
    context.put("fileName", "report");
    // The first pass expects the fileName option as the entry name; after clear() the second falls
    // back to the view name, prices.
    for (String entryName : List.of("report.csv", "prices.csv")) {
      byte[] zip = write(table(protectedContext()), context).getBytes(StandardCharsets.ISO_8859_1);
      try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip), "secret".toCharArray())) {
        LocalFileHeader entry = in.getNextEntry();
        assertEquals(entryName, entry.getFileName());
        assertEquals(EncryptionMethod.AES, entry.getEncryptionMethod());
        assertEquals(CSV, new String(in.readAllBytes(), StandardCharsets.UTF_8));
        assertNull(in.getNextEntry());
      }
      assertNoTempFiles();
      context.clear();
    }
  }

  @Test
  void protectedExportFailureThrowsAndRemovesTheTempFile() {
    // OutputStream's array writes fall back to write(int), so every write fails; the writer is
    // expected to turn that into VMStreamingException.
    OutputStream failing = new OutputStream() {
      @Override
      public void write(int b) throws IOException {
        throw new IOException("disk full");
      }
    };
    assertThrows(VMStreamingException.class, () -> new TableCSVWriter().write(table(protectedContext()), new VMWriterContext(), failing));
    assertNoTempFiles();
  }

  @Test
  void protectedExportsKeepTheirTempFilesApartFromOtherExportsAndClassLoads() throws Exception {
    // A cell's transform runs a second export of the same view while the first is under way.
    TableViewModel outer = new TableViewModel("prices", protectedContext(), List.of(new TableColumn("Zip",
        value -> assertDoesNotThrow(() -> write(table(protectedContext()), new VMWriterContext())), new SimpleColumnCSVWriter())),
        List.of(List.of(1)));
    // A failing nested export raises AssertionFailedError, an Error, which the catch of Exception
    // in transformedValue does not turn into a cell value.
    write(outer, new VMWriterContext());
    // Another class loader runs the class-load cleanup while this one's temp folder is live.
    URL[] classPath = Stream.of(TableCSVWriter.class, ViewModelWriter.class, PostExportHandler.class, FileUtils.class)
        .map(type -> type.getProtectionDomain().getCodeSource().getLocation()).toArray(URL[]::new);
    // With a null parent the new loader does not delegate to this one, so these classes load again
    // from the listed locations, and true runs their static initialization at once.
    Class.forName(TableCSVWriter.class.getName(), true, new URLClassLoader(classPath, null));
    write(table(protectedContext()), new VMWriterContext());
  }

  @Test
  void everyExportIsAudited() throws Exception {
    List<LogRecord> records = new ArrayList<>();
    Logger logger = Logger.getLogger(PostExportHandler.class.getName());
    StreamHandler handler = new StreamHandler() {
      @Override
      public synchronized void publish(LogRecord record) {
        records.add(record);
      }
    };
    logger.addHandler(handler);
    try {
      write(table(new ViewContext()), new VMWriterContext());
      write(table(protectedContext()), new VMWriterContext());
    } finally {
      // Removed in finally so later tests add no records to this list.
      logger.removeHandler(handler);
    }
    // One plain and one protected export, so exactly two records.
    assertEquals(2, records.size());
    assertTrue(records.get(0).getMessage().startsWith("Export started at "));
  }
}
