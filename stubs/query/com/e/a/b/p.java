package com.e.a.b;

/**
 * STAND-IN: replaces an obfuscated outside query class that can't be had here. It holds only what
 * the app calls: p.a() makes a query, a(fields) selects its columns; AppDatabase.query runs it.
 */
public class p {

    private String[] columns;

    public static p a() {
        return new p();
    }

    public p a(String[] fields) {
        columns = fields;
        return this;
    }

    /** The selected columns, or null for all of them. */
    public String[] columns() {
        return columns;
    }
}
