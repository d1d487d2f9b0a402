package com.seltefen.doc.prefs;

public class ValidationException extends Exception {

	public ValidationException() {
		super();
	}
	
	public ValidationException(String detailMessage) {
		super(detailMessage);
	}
}
