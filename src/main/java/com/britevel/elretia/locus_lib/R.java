package com.britevel.elretia.locus_lib;

public final class R {
    private R() {
    }
}
