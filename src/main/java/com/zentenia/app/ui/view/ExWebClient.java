/*
 * Subclasses WebViewClient without overrides, so every callback keeps WebViewClient's default
 * behaviour.
 */
package com.zentenia.app.ui.view;

import android.webkit.WebViewClient;

public class ExWebClient extends WebViewClient{
}
