package com.zoho.yali.component.table;

import com.zoho.yali.component.table.column.TableColumn;

import java.util.List;

/**
 * Steps over the columns of the header, or of one row, setting the table's transformer context on each.
 */
public class ColumnIterator {

  private final TableViewModel table;
  private final List<Object> row;
  private int index = -1;

  /** A null row iterates the header. */
  ColumnIterator(TableViewModel table, List<Object> row) {
    this.table = table;
    this.row = row;
  }

  public boolean nextColumn() {
    if (!hasNextColumn()) {
      return false;
    }
    index++;
    table.transformerContext().set(getColumn(), row == null, row == null ? null : row.get(index));
    return true;
  }

  public boolean hasNextColumn() {
    return index + 1 < table.columns.size();
  }

  public TableColumn getColumn() {
    return table.columns.get(index);
  }
}
