/*
 * Holds a named table view's columns and rows, and hands out header and row iterators that all
 * write to one ColumnTransformerContext, which the column writers then read.
 */
package com.zoho.yali.component.table;

import com.zoho.yali.component.table.column.TableColumn;
import com.zoho.yali.component.table.types.ColumnTransformerContext;
import com.zoho.yali.core.view.ViewContext;
import com.zoho.yali.core.view.ViewModel;

import java.util.List;

/**
 * A table view: its columns and rows, a row holding one raw value a column.
 */
public class TableViewModel implements ViewModel {

  private final String viewName;
  private final ViewContext viewContext;
  /**
   * Package-visible so the iterators read them directly; a row is read by column position, so a
   * row shorter than columns makes nextColumn fail on row.get.
   */
  final List<TableColumn> columns;
  final List<List<Object>> rows;
  /**
   * Shared by every iterator, so moving one iterator overwrites what another set.
   */
  private final ColumnTransformerContext transformerContext = new ColumnTransformerContext();

  public TableViewModel(String viewName, ViewContext viewContext, List<TableColumn> columns, List<List<Object>> rows) {
    this.viewName = viewName;
    this.viewContext = viewContext;
    this.columns = columns;
    this.rows = rows;
  }

  @Override
  public String viewName() {
    return viewName;
  }

  @Override
  public ViewContext viewContext() {
    return viewContext;
  }

  /** The one context that all this table's iterators move. */
  public ColumnTransformerContext transformerContext() {
    return transformerContext;
  }

  public ColumnIterator newHeaderIterator() {
    return new ColumnIterator(this, null);
  }

  public RowIterator rowIterator() {
    return new RowIterator(this);
  }
}
