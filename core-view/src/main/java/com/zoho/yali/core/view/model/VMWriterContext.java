package com.zoho.yali.core.view.model;

import java.util.HashMap;

/**
 * One write's options by name.
 */
public class VMWriterContext extends HashMap<String, Object> {
}
