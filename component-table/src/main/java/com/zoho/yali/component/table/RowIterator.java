/*
 * Walks a table's rows; columnIterator gives a ColumnIterator over whichever row nextRow last
 * reached.
 */
package com.zoho.yali.component.table;

import java.util.Iterator;
import java.util.List;

/**
 * Steps over a table's rows.
 */
public class RowIterator {

  private final TableViewModel table;
  private final Iterator<List<Object>> rows;
  private List<Object> row;

  RowIterator(TableViewModel table) {
    this.table = table;
    this.rows = table.rows.iterator();
  }

  /**
   * Call before columnIterator: until then row is null, which ColumnIterator takes as the header.
   */
  public boolean nextRow() {
    if (!rows.hasNext()) {
      return false;
    }
    row = rows.next();
    return true;
  }

  public ColumnIterator columnIterator() {
    return new ColumnIterator(table, row);
  }
}
