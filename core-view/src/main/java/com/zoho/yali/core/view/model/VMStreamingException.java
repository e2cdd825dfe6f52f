package com.zoho.yali.core.view.model;

/**
 * A view model could not be written out.
 */
public class VMStreamingException extends Exception {

  public VMStreamingException(String message, Throwable cause) {
    super(message, cause);
  }
}
