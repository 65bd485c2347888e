/*
 * Empty final class; its private constructor means nothing can create an instance.
 */
package com.sf.sdk;

public final class R$animator {
    private R$animator() {}
}
