/**
 * Exports the table view model; readers also get the column module.
 */
module com.zoho.yali.component.table {
    requires transitive com.zoho.yali.component.table.column;
    exports com.zoho.yali.component.table;
}
