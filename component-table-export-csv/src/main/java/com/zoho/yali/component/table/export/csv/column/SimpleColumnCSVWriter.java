/*
 * Writes one CSV field for a table column in the same way for headers and cells. The transformer
 * context's transformed value, or an exception's message in its place, is turned into a string,
 * quoted as CSV needs and written as UTF-8 bytes.
 */
package com.zoho.yali.component.table.export.csv.column;

import com.zoho.yali.component.table.types.ColumnTransformerContext;
import com.zoho.yali.component.table.types.TableTypeValueWriter;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class SimpleColumnCSVWriter extends TableTypeValueWriter {

  @Override
  protected void writeForHeader(ColumnTransformerContext transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException {
    try {
      writeValue(transformerContext, outputStream);
    } catch (IOException e) {
      throw new VMStreamingException("An error occurred while writing the header content to the CSV file.", e);
    }
  }

  /**
   * Both writeForHeader and writeForCell delegate here and differ only in the message of the
   * VMStreamingException that wraps an IOException.
   */
  protected void writeValue(ColumnTransformerContext transformerContext, OutputStream outputStream) throws IOException {
    Object value = transformerContext.transformedValue();

    if (value instanceof Exception) {
      value = ((Exception) value).getMessage();
    }

    outputStream.write(getValueAsBytes(value));
  }

  @Override
  protected void writeForCell(ColumnTransformerContext transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException {
    try {
      writeValue(transformerContext, outputStream);
    } catch (IOException e) {
      throw new VMStreamingException("An error occurred while writing the data content to the CSV file", e);
    }
  }

  protected byte[] getValueAsBytes(Object value) {
    return escaping(value.toString()).getBytes(StandardCharsets.UTF_8);
  }

  /**
   * Quotes are doubled first, then the field is wrapped in quotes if it has a comma, newline or
   * quote: He said "hi" becomes "He said ""hi""", a,b becomes "a,b", and plain text is returned
   * unchanged.
   */
  private static String escaping(String value) {
    if (value.contains("\"")) {
      value = value.replace("\"", "\"\"");
    }

    if (value.contains(",") || value.contains("\n") || value.contains("\"")) {
      return "\"" + value + "\"";
    }

    return value;
  }
}
