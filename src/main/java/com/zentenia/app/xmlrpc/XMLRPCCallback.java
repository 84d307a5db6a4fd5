/*
 * Reports an XML-RPC call's result or XMLRPCException, each tagged with the call id.
 */
package com.zentenia.app.xmlrpc;

public interface XMLRPCCallback {
	public void onSuccess(long id, Object result);

	public void onFailure(long id, XMLRPCException error);
}
