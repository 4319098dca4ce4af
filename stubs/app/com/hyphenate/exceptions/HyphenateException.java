/*
 * Stand-in for Hyphenate's HyphenateException (not served here): thrown by the EMClient stand-in.
 */
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(String message) {
        super(message);
    }
}
