// Stand-in for the platform's service utilities: null-safe comparison.
package com.valmeto.ics.services.util;

import java.util.Objects;

public final class CompareUtils {

    private CompareUtils() {
    }

    /** Null-safe equality. */
    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
