/*
 * Streams a table view model as CSV: write emits a header line from the header column iterator and
 * then one line per row, with each field produced by the column's own TypeValueWriter and fields
 * separated by commas. When the view context asks for password protection, the same output is
 * first written to a temp file in a per-process temp directory and then passed to
 * ExportUtils.generateZip with the export password. Otherwise it goes straight to the caller's
 * stream. The static initializer sets up that directory once per class load and removes leftover
 * directories of ended processes. A write that completes reports its start and end times through
 * auditExport.
 */
package com.zoho.yali.component.table.export.csv;

import com.zoho.yali.component.table.ColumnIterator;
import com.zoho.yali.component.table.RowIterator;
import com.zoho.yali.component.table.TableViewModel;
import com.zoho.yali.component.table.types.ColumnTransformerContext;
import com.zoho.yali.core.export.ExportAuditModel;
import com.zoho.yali.core.export.ExportUtils;
import com.zoho.yali.core.export.PostExportHandler;
import com.zoho.yali.core.types.uicontrol.TypeValueWriter;
import com.zoho.yali.core.view.ViewModel;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;
import com.zoho.yali.core.view.model.ViewModelWriter;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class TableCSVWriter implements ViewModelWriter, PostExportHandler {

  private static final Logger LOGGER = Logger.getLogger(TableCSVWriter.class.getName());
  
  private static final byte[] COMMA = ",".getBytes(StandardCharsets.UTF_8);
  private static final byte[] NEXT_LINE = "\n".getBytes(StandardCharsets.UTF_8);
  /**
   * Shared by all instances for the class's lifetime and set only by the static block; it stays
   * null if creating the directory fails.
   */
  private static Path tempFileDir;
  
  static {
    // On class load, delete folders left in the temp directory by processes that have ended.
    // createTempDirectory appends a random suffix to the prefix, so names are matched with
    // contains. A failed delete is only logged.
    File[] existingFolders = FileUtils.getTempDirectory()
        .listFiles((dir, name) -> name
            .contains("yali-csv-export") && !isMadeByRunningProcess(name));

    // listFiles returns null when the temp directory cannot be listed, hence the check.
    if(existingFolders != null) {
      for(File file : existingFolders) {
        try {
          FileUtils.deleteDirectory(file);
        }
        catch (IOException e) {
          LOGGER.fine("An error occurred during the deletion of the temp directory: " + file);
        }
      }
    }

    try {
      // The pid in the name lets later processes check, through isMadeByRunningProcess, whether
      // the owner is still alive; names look like yali-csv-export-42- followed by a random suffix.
      tempFileDir = Files.createTempDirectory("yali-csv-export-" + ProcessHandle.current().pid() + "-");
      tempFileDir.toFile().deleteOnExit();
    } catch (IOException e) {
      LOGGER.severe("An error occurred during the creation of the temp directory \"yali-csv-export\".");
    }
  }

  /** Whether the pid in a folder name such as yali-csv-export-42-123 is of a running process. */
  private static boolean isMadeByRunningProcess(String folderName) {
    try {
      // Splitting yali-csv-export-42-123 on "-" gives yali, csv, export, 42, 123, so index 3 is
      // the pid 42. A name with too few parts or a non-numeric part throws and yields false, so
      // that folder is treated as left over and deleted.
      return ProcessHandle.of(Long.parseLong(folderName.split("-")[3])).isPresent();
    } catch (RuntimeException e) {
      return false;
    }
  }

  @Override
  public void write(ViewModel viewModel, VMWriterContext context, OutputStream outputStream) throws VMStreamingException {
    // The timing covers the whole export, including zipping, and the audit below is reached only
    // if no exception was thrown.
    long startTime = System.currentTimeMillis();
    TableViewModel exportTableViewModel = (TableViewModel) viewModel;

    if (ExportUtils.isExportPasswordProtected(viewModel.viewContext())) {
      // A fileName entry in the context overrides the view name. It prefixes the temp file's name and is
      // also passed to generateZip.
      String fileName = Optional.ofNullable((String) context.get("fileName"))
          .orElse(viewModel.viewName());
      Path exportDataFile = null;
      try {
        // createTempFile adds a unique part to the fileName prefix, so concurrent exports of the
        // same view get separate files.
        exportDataFile = Files.createTempFile(tempFileDir, fileName, ".csv");
        // Generate exported data to a temporary file
        try (OutputStream fileOutputStream = Files.newOutputStream(exportDataFile)) {
          // The try-with-resources closes the file stream before generateZip reads the file, so
          // every written byte is on disk first.
          generateHeader(exportTableViewModel, context, fileOutputStream);
          generateRows(exportTableViewModel, context, fileOutputStream);
        }
        // Generate a password protected zip file
        ExportUtils.generateZip(outputStream, exportDataFile.toFile(), fileName, ExportUtils.getExportPassword(exportTableViewModel.viewContext()));
      } catch (Exception e) {
        // Any failure, including one from createTempFile or generateZip, is wrapped, which also
        // skips the audit.
        throw new VMStreamingException("Error while exporting CSV in a password protected zip", e);
      } finally {
        // Runs on success and failure; exportDataFile is null only when createTempFile itself
        // failed. A failed delete is only logged and does not change the outcome.
        if (exportDataFile != null) {
          try {
            Files.delete(exportDataFile);
          } catch (IOException e) {
            LOGGER.info("There was an error while clearing the temporary file created for exporting the view data as CSV");
          }
        }
      }
    }
    else {
      try {
        // Written directly to the caller's stream, which is neither flushed nor closed here.
        generateHeader(exportTableViewModel, context, outputStream);
        generateRows(exportTableViewModel, context, outputStream);
      } catch (IOException e) {
        throw new VMStreamingException("Error while exporting CSV", e);
      }
    }

    long endTime = System.currentTimeMillis();
    auditExport(new ExportAuditModel(startTime, endTime, viewModel.viewContext()));
  }

  /**
   * Each header column's writer emits its own field, and a comma follows every column but the
   * last, which gets a newline, so columns a, b, c give a,b,c and a line break. With no header
   * columns nothing is written, not even the newline.
   */
  private void generateHeader(TableViewModel exportTableViewModel, VMWriterContext writerContext, OutputStream outputStream) throws IOException, VMStreamingException {
    ColumnTransformerContext transformerContext = exportTableViewModel.transformerContext();
    ColumnIterator headerIterator = exportTableViewModel.newHeaderIterator();

    while (headerIterator.nextColumn()) {
      TypeValueWriter columnWriter = headerIterator.getColumn().writer();
      columnWriter.write(transformerContext, writerContext, outputStream);
      outputStream.write(headerIterator.hasNextColumn() ? COMMA : NEXT_LINE);
    }
  }

  /**
   * Rows are written the same way as the header, one line per row, and the context from
   * transformerContext() is fetched once and passed to every writer of every row. A row with no
   * columns adds no line.
   */
  private void generateRows(TableViewModel exportTableViewModel, VMWriterContext writerContext, OutputStream outputStream) throws IOException, VMStreamingException {
    ColumnTransformerContext transformerContext = exportTableViewModel.transformerContext();
    RowIterator iterator = exportTableViewModel.rowIterator();

    while (iterator.nextRow()) {
      ColumnIterator columnIterator = iterator.columnIterator();

      while (columnIterator.nextColumn()) {
        TypeValueWriter columnWriter = columnIterator.getColumn().writer();
        columnWriter.write(transformerContext, writerContext, outputStream);
        outputStream.write(columnIterator.hasNextColumn() ? COMMA : NEXT_LINE);
      }
    }
  }
}
