/**
 * Exports the view, view model and value writer packages.
 */
module com.zoho.yali.core.view {
    exports com.zoho.yali.core.view;
    exports com.zoho.yali.core.view.model;
    exports com.zoho.yali.core.types.uicontrol;
}
