/*
 * An IOException subclass that carries only a message, passed unchanged to the superclass
 * constructor.
 */
package com.ralratra.weather;

import java.io.IOException;

public class CEFormatException extends IOException {
	public CEFormatException(String s) {
		super(s);
	}
}
