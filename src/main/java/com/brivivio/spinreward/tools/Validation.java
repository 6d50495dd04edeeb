/*
 * Declares an empty class with no fields or methods.
 */
package com.brivivio.spinreward.tools;

public class Validation {

}
