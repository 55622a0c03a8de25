/*
 * A plain stand-in for khandroid's NameValuePair (a repackaged HTTP client), not the real library:
 * one name and its value.
 */
package khandroid.ext.apache.http;

public interface NameValuePair {

	String getName();

	String getValue();
}
