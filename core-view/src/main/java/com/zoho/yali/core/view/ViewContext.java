package com.zoho.yali.core.view;

import java.util.HashMap;

/**
 * A view's settings by name.
 */
public class ViewContext extends HashMap<String, Object> {
}
