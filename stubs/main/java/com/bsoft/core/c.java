// Stand-in for the maker's ad library helper: does nothing.
package com.bsoft.core;

/**
 * Its only method, a, has an empty body.
 */
public class c {
    public static void a() {
    }
}
