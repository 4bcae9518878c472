/*
 * Holds a URL together with start and end positions, as mutable package-visible fields.
 */
package com.solnevex.peppertalk.util;

class LinkSpec {

    String url;
    int start;
    int end;
}
