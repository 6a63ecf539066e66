/* Stand-in for LeanCloud's error (com.avos.avoscloud), which no registry serves. */
package com.avos.avoscloud;

public class AVException extends Exception {
	public AVException(String message) {
		super(message);
	}
}
