package com.sf.sdk;

public final class R$xml {
    private R$xml() {}
}
