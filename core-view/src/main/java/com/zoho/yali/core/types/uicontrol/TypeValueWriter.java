package com.zoho.yali.core.types.uicontrol;

import com.zoho.yali.core.view.model.VMStreamingException;
import com.zoho.yali.core.view.model.VMWriterContext;

import java.io.OutputStream;

/**
 * Writes the value that a transformer context stands on.
 */
public interface TypeValueWriter<T> {

  void write(T transformerContext, VMWriterContext context, OutputStream outputStream) throws VMStreamingException;
}
