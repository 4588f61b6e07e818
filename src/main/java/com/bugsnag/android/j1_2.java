/*
 * Comparator whose ordering is chosen by the kind fixed at construction: 0 orders Files, 1 orders
 * byte arrays, 2 orders x2.b_2.a_2 records by their b field, and any other kind orders Integers
 * with -1 first.
 */
package com.bugsnag.android;

import java.io.File;
import java.util.Comparator;

public final class j1_2 implements Comparator {

    public final int a;

    public j1_2(int kind) {
        this.a = kind;
    }

    @Override
    public final int compare(Object first, Object second) {
        int kind = this.a;
        if (kind == 0) {
            File file = (File) first;
            File file2 = (File) second;
            if (file != null || file2 != null) {
                // Nulls sort after non-null files, and two nulls compare equal.
                return file == null ? 1 : file2 == null ? -1 : file.compareTo(file2);
            }
            return 0;
        } else if (kind != 1) {
            if (kind != 2) {
                Integer firstValue = (Integer) first;
                Integer secondValue = (Integer) second;
                int intValue = firstValue.intValue();
                // -1 sorts before every other value
                if (intValue == -1) {
                    if (secondValue.intValue() == -1) {
                        return 0;
                    }
                    return -1;
                } else if (secondValue.intValue() == -1) {
                    return 1;
                } else {
                    // For example, 3 against 7 gives -4; -1 against 5 never gets here and returns
                    // -1 above.
                    return firstValue.intValue() - secondValue.intValue();
                }
            } else {
                x2.b_2.a_2 secondRecord = (x2.b_2.a_2) second;
                // The arguments are swapped, so larger b sorts first: a first record with b 5 and
                // a second with b 2 give compare(2, 5) = -1.
                return Integer.compare(secondRecord.b, ((x2.b_2.a_2) first).b);
            }
        } else {
            byte[] bytes = (byte[]) first;
            byte[] otherBytes = (byte[]) second;
            // A shorter array always sorts first, whatever its contents. Arrays of equal length
            // are compared byte by byte as signed values, so -128 sorts before 1.
            if (bytes.length != otherBytes.length) {
                return bytes.length - otherBytes.length;
            }
            for (int i2 = 0; i2 < bytes.length; i2++) {
                byte b = bytes[i2];
                byte b2 = otherBytes[i2];
                if (b != b2) {
                    return b - b2;
                }
            }
            return 0;
        }
    }
}
