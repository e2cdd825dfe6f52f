/**
 * Exports export helpers; uses zip4j for zipping, java.logging for audits.
 */
module com.zoho.yali.core.export {
    requires transitive com.zoho.yali.core.view;
    requires zip4j;
    requires java.logging;
    exports com.zoho.yali.core.export;
}
