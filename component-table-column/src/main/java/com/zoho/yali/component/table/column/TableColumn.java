package com.zoho.yali.component.table.column;

import com.zoho.yali.component.table.types.ColumnTransformerContext;
import com.zoho.yali.core.types.uicontrol.TypeValueWriter;

import java.util.function.Function;

/**
 * A column: its name is the header text, its transformer turns a raw cell value into the value shown.
 */
public record TableColumn(String name, Function<Object, Object> transformer, TypeValueWriter<ColumnTransformerContext> writer) {
}
