/**
 * Declares the CSV table export module and the view, table, export, Commons IO and logging modules
 * it reads.
 */
module com.zoho.yali.component.table.export.csv {
    requires com.zoho.yali.core.view;
    requires com.zoho.yali.component.table.column;
    requires com.zoho.yali.component.table;
    requires com.zoho.yali.core.export;
    requires org.apache.commons.io;
    requires java.logging;
}
