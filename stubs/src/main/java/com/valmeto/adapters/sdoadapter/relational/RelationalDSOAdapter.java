// Stand-in for the platform's relational data-source-object adapter: fits precision and scale to a data type.
package com.valmeto.adapters.sdoadapter.relational;

import com.valmeto.metadata.common.typesystem.DataType;
import com.valmeto.metadata.common.typesystem.StorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.DecimalStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.GregorianTimeStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.LengthStorageSemantic;
import com.valmeto.metadata.common.typesystem.storagesemantics.ScientificDecimalStorageSemantic;

public final class RelationalDSOAdapter {

    /** A precision and scale pair. */
    public static final class PrecisionScale {

        private final long precision;
        private final int scale;

        private PrecisionScale(long precision, int scale) {
            this.precision = precision;
            this.scale = scale;
        }

        public long getPrecision() {
            return precision;
        }

        public int getScale() {
            return scale;
        }
    }

    private RelationalDSOAdapter() {
    }

    /**
     * Clamps precision and scale to the limits of the type's semantic: a length to the maximum length
     * (scale 0); a decimal precision to the maximum and its scale to 0..precision; a scientific decimal
     * precision to the maximum and its scale to minScale..maxScale; a time scale to 0..maxScale. Other
     * semantics keep both values.
     */
    public static PrecisionScale getValidPrecisionScale(DataType type, long precision, int scale) {
        StorageSemantic s = type == null ? null : type.getSemantic();
        if (s instanceof LengthStorageSemantic l) {
            return new PrecisionScale(Math.min(precision, l.getMaxLength()), 0);
        }
        if (s instanceof DecimalStorageSemantic d) {
            long p = Math.min(precision, d.getMaxPrecision());
            return new PrecisionScale(p, (int) Math.max(0, Math.min(scale, p)));
        }
        if (s instanceof ScientificDecimalStorageSemantic d) {
            return new PrecisionScale(Math.min(precision, d.getMaxPrecision()),
                    Math.max(d.getMinScale(), Math.min(scale, d.getMaxScale())));
        }
        if (s instanceof GregorianTimeStorageSemantic t) {
            return new PrecisionScale(precision, Math.max(0, Math.min(scale, t.getMaxScale())));
        }
        return new PrecisionScale(precision, scale);
    }
}
