/*
 * An IOException subclass with no message, fields or behaviour of its own.
 */
package com.ralratra.weather;

import java.io.IOException;

public class CEStreamExhausted extends IOException {}
