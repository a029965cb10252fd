/*
 * A checked exception whose default message is "Not authorized".
 */
package brivomex.xmlrpc;

public class NotAuthorizedException extends Exception {
	public NotAuthorizedException() {
		this("Not authorized");
	}
	public NotAuthorizedException(String message) {
		super(message);
	}
}
