/*
 * Credit card variant, marked by HvEmbedded, that turns on embedding in its constructor.
 */
package com.renralia.hv;

public class HvCCEmbedded extends HvCC implements HvEmbedded {
    protected HvCCEmbedded () throws HvException {
        enableEmbedding();
    }
    public static HvCCEmbedded create() throws HvException { return new HvCCEmbedded(); }
}
