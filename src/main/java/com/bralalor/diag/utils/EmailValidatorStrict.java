/*
 * Wraps one precompiled pattern; isValid only runs a full match against it.
 */
package com.bralalor.diag.utils;

import java.util.regex.Pattern;

/**
 * Strict check of an e-mail address typed by the user: local part of letters, digits and
 * . _ % + - (no leading, trailing or double dot), "@", then a domain of dot-separated labels of
 * letters, digits and inner hyphens ending in a top-level domain of at least two letters.
 */
public class EmailValidatorStrict {

    /**
     * Compiled once when the class loads, so each call only creates a Matcher.
     */
    private static final Pattern EMAIL = Pattern.compile(
            "^[A-Za-z0-9_%+-]+(\\.[A-Za-z0-9_%+-]+)*"
                    + "@([A-Za-z0-9]([A-Za-z0-9-]*[A-Za-z0-9])?\\.)+[A-Za-z]{2,}$");

    /**
     * "user.name@mail.example.com" is valid; "", "user@host", "a..b@x.com" and "a@b@c.com" are
     * not.
     */
    public static boolean isValid(String email) {
        // matches() requires the whole string to fit the pattern; a null address throws
        // NullPointerException from matcher.
        return EMAIL.matcher(email).matches();
    }
}
