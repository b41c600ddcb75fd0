/*
 * Declares an empty final class with no fields or methods.
 */
package com.alvovan.phatpad_android;

public final class Placeholder {}
