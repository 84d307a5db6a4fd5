/*
 * Declares a class that has no fields or methods.
 */
package com.zentenia.app.xmlrpc;

public class ApiHelper {
}
