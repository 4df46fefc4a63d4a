package com.google.b.a;

/**
 * Stand-in for class com.google.b.a.a of an outside library that no registry here serves. The
 * app reads only the package name of this class (Kid's plugin list), so it holds nothing.
 */
public class a {
}
