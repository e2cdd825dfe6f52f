/*
 * Writes CSV cells for string columns whose transformed value is a map of PREFIX_TEXT, VALUE and
 * SUFFIX_TEXT; headers and escaping come from SimpleColumnCSVWriter.
 */
package com.zoho.yali.component.table.export.csv.column;

import com.zoho.yali.component.table.types.ColumnTransformerContext;
import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

public class StringColumnCSVWriter extends SimpleColumnCSVWriter {

  @Override
  protected void writeForCell(ColumnTransformerContext transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException {
    try {
      Object value = transformerContext.transformedValue();

      if (value instanceof Exception) {
        value = ((Exception) value).getMessage();
        outputStream.write(getValueAsBytes(value));
      }
      else {
        // Any value that is not an exception is cast to a map here, so a value of another type
        // fails with a ClassCastException rather than an IOException.
        Map<String, Object> props = (Map<String, Object>) value;

        // The parts are joined, then escaped as one field.
        outputStream.write(getValueAsBytes(getProperty(props, "PREFIX_TEXT") + getProperty(props, "VALUE") + getProperty(props, "SUFFIX_TEXT")));
      }
    } catch (IOException e) {
      throw new VMStreamingException("An error occurred while writing the data content to the CSV file", e);
    }
  }

  /**
   * A missing or null entry yields an empty string, so absent parts write nothing.
   */
  protected String getProperty(Map<String, Object> propertyMap, String key) {
    Object value = propertyMap.get(key);

    if (value != null) {
      return value.toString();
    }

    return "";
  }
}
