package com.zoho.yali.core.export;

import java.time.Instant;
import java.util.logging.Logger;

/**
 * Runs after an export.
 */
public interface PostExportHandler {

  /** Logs when the export started and how long it took; not the view context, which holds the password. */
  default void auditExport(ExportAuditModel auditModel) {
    Logger.getLogger(PostExportHandler.class.getName()).info(() -> "Export started at "
        + Instant.ofEpochMilli(auditModel.startTime()) + " and took " + (auditModel.endTime() - auditModel.startTime()) + " ms");
  }
}
