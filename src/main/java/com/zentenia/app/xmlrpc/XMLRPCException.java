/*
 * A checked exception type that adds nothing to Exception.
 */
package com.zentenia.app.xmlrpc;

public class XMLRPCException extends Exception {
}
