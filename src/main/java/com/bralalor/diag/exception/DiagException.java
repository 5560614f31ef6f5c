/*
 * Checked exception for diagnostic failures, with or without a message.
 */
package com.bralalor.diag.exception;

public class DiagException extends Exception {

	public DiagException(String msg){
		super(msg);
	}

	public DiagException() {
		super();
	}

}
