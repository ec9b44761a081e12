package com.cysalor.ads;

public final class R {
    private R() {
    }
}
