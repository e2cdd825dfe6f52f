package com.zoho.yali.core.view;

/**
 * A named view with its settings.
 */
public interface ViewModel {

  String viewName();

  ViewContext viewContext();
}
