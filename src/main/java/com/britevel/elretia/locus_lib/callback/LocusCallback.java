/*
 * Two-outcome completion hook: success carries no result, while error receives the failure's
 * exception.
 */
package com.britevel.elretia.locus_lib.callback;

public interface LocusCallback {
    void success();

    void error(Exception e);
}
