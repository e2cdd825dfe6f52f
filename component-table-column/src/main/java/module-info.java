/**
 * Exports column and value types; readers also get core view.
 */
module com.zoho.yali.component.table.column {
    requires transitive com.zoho.yali.core.view;
    exports com.zoho.yali.component.table.column;
    exports com.zoho.yali.component.table.types;
}
