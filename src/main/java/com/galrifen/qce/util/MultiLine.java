/*
 * Declares a class named MultiLine with no fields, constructors or methods.
 */
package com.galrifen.qce.util;

public class MultiLine {
}
