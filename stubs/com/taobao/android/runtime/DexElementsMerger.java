// Stand-in for the Taobao runtime library's dex-element merger (not served by any registry): joins
// two dex element arrays; with immediate the added elements come first, so their classes win.
package com.taobao.android.runtime;

import java.lang.reflect.Array;

final class DexElementsMerger {

    private DexElementsMerger() {
    }

    static Object merge(Object original, Object added, boolean immediate) {
        int a = Array.getLength(original);
        int b = Array.getLength(added);
        Object merged = Array.newInstance(original.getClass().getComponentType(), a + b);
        Object first = immediate ? added : original;
        Object second = immediate ? original : added;
        int n = Array.getLength(first);
        System.arraycopy(first, 0, merged, 0, n);
        System.arraycopy(second, 0, merged, n, Array.getLength(second));
        return merged;
    }
}
