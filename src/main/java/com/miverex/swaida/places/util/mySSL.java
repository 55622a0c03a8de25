/*
 * Extends the Apache HttpClient SSLSocketFactory; its only constructor passes the given trust
 * store straight to the parent and adds nothing else.
 */
package com.miverex.swaida.places.util;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class mySSL extends SSLSocketFactory {

	public mySSL(KeyStore truststore) throws NoSuchAlgorithmException,
			KeyManagementException, KeyStoreException,
			UnrecoverableKeyException {
		super(truststore);
	}

}
