/*
 * A callback pair through which the HTTP helpers pass either a response body or a failure back to
 * the caller.
 */
package com.AlleMex.iAuto.webservice;

import java.io.IOException;
import java.io.InputStream;

/**
 * Receives the answer of an HttpRequest: the body on HTTP 200, otherwise handleException.
 */
public interface ResponseHandler {

	void handleResponse(InputStream is) throws IOException;

	void handleException();
}
