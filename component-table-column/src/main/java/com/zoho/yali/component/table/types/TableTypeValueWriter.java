/*
 * Routes each column value write to a header or a cell method, chosen by the shared
 * ColumnTransformerContext that ColumnIterator.nextColumn sets before the writer is called.
 */
package com.zoho.yali.component.table.types;

import com.zoho.yali.core.types.uicontrol.TypeValueWriter;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;

import java.io.OutputStream;

/**
 * Writes a table's header and cells each in its own way.
 */
public abstract class TableTypeValueWriter implements TypeValueWriter<ColumnTransformerContext> {

  @Override
  public void write(ColumnTransformerContext transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException {
    // True only while a header iterator, built with a null row, is moving the context; row
    // iterators clear it.
    if (transformerContext.isHeader()) {
      writeForHeader(transformerContext, context, outputStream);
    } else {
      writeForCell(transformerContext, context, outputStream);
    }
  }

  protected abstract void writeForHeader(ColumnTransformerContext transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException;

  protected abstract void writeForCell(ColumnTransformerContext transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException;
}
