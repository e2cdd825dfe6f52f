package com.zoho.yali.component.table.types;

import com.zoho.yali.component.table.column.TableColumn;

/**
 * The column that an iterator stands on: its header, or a cell with its raw value.
 */
public class ColumnTransformerContext {

  private TableColumn column;
  private boolean header;
  private Object rawValue;

  public void set(TableColumn column, boolean header, Object rawValue) {
    this.column = column;
    this.header = header;
    this.rawValue = rawValue;
  }

  public boolean isHeader() {
    return header;
  }

  /**
   * The column's name for the header; for a cell the transformed value, or the exception the transformer threw.
   */
  public Object transformedValue() {
    if (header) {
      return column.name();
    }
    try {
      return column.transformer().apply(rawValue);
    } catch (Exception e) {
      return e;
    }
  }
}
