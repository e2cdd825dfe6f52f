package com.zoho.yali.core.export;

import com.zoho.yali.core.view.ViewContext;

/**
 * When an export of a view ran.
 */
public record ExportAuditModel(long startTime, long endTime, ViewContext viewContext) {
}
