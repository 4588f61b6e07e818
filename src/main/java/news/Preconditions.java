/*
 * Static checks that throw IllegalStateException, IllegalArgumentException, NullPointerException
 * or IndexOutOfBoundsException when a condition fails, building index messages with Guava's
 * Strings.lenientFormat, which fills each %s in order. Next to these sit a JSON path builder, a
 * string interleaver and an ordinal lookup. As a Gson ObjectConstructor, construct gives Gson a
 * new empty TreeMap each time, so maps built through it keep their keys in natural order.
 */
package news;

import java.util.TreeMap;

public final class Preconditions  implements com.google.gson.internal.ObjectConstructor<Object> {

    /**
     * The message comes first and is thrown unformatted.
     */
    public static void checkState(final String errorMessage, final boolean expression) {
        if (!expression) {
            throw new IllegalStateException(errorMessage);
        }
    }

    /**
     * Builds the message only; callers have already found the index out of range. A negative size
     * throws instead; otherwise index, 5 and 3 give index (5) must not be greater than size (3).
     */
    public static String badPositionIndex(final String type, final int index, final int size) {
        String const1 = "%s (%s) must not be negative";
        if (index < 0) {
            return com.google.common.base.Strings.lenientFormat(const1, type, index);
        } else if (size < 0) {
            throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
        } else {
            String const2 = "%s (%s) must not be greater than size (%s)";
            return com.google.common.base.Strings.lenientFormat(const2, type, index, size);
        }
    }

    public static void checkPositionIndex(final int index, final int size) {
        // index may equal size, as a position between elements: with size 3, 0 to 3 pass and 4
        // throws.
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(Preconditions.badPositionIndex("index", index, size));
        }
    }

    public static void checkNotNull(final Object reference, final String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    /**
     * Behaves exactly like checkNotNull.
     */
    public static void checkNotNullMessage(final Object reference, final String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
    }

    public static void requireNonNullComponent(final Object paramT) {
        String const1 = "Cannot return null from a non-@Nullable component method";
        if (paramT == null) {
            throw new NullPointerException(const1);
        }
    }

    public static void requireNonNullProvides(final Object paramT) {
        String const1 = "Cannot return null from a non-@Nullable @Provides method";
        if (paramT == null) {
            throw new NullPointerException(const1);
        }
    }

    public static void checkPositionIndexes(final int start, final int end, final int size) {
        // The first failing bound picks the message: start 2, end 1, size 5 passes both range
        // tests and yields end index (1) must not be less than start index (2).
        if (start < 0 || end < start || end > size) {
            final String errorMessage;
            if (start < 0 || start > size) {
                errorMessage = badPositionIndex("start index", start, size);
            } else if (end < 0 || end > size) {
                errorMessage = badPositionIndex("end index", end, size);
            } else {
                String const1 = "end index (%s) must not be less than start index (%s)";
                errorMessage = com.google.common.base.Strings.lenientFormat(const1, end, start);
            }
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public static void checkArgument(final boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }

    public static void checkArgumentLong(final String errorMessageTemplate, final long errorMessageArg1, final boolean expression) {
        if (!expression) {
            // The template is formatted only on failure, so passing checks do no string work.
            final String errorMessage = com.google.common.base.Strings.lenientFormat(errorMessageTemplate, errorMessageArg1);
            throw new IllegalArgumentException(errorMessage);
        }
    }

    // Builds a JSON path such as $.name[0] from the element types, names and indices.
    public static String buildPath(
            final int elementLength, final int[] fromElementTypes, final String[] fromElementSelectors, final int[] fromElementIndices) {
        // Codes 1 and 2 add [index], 3 to 5 add a dot and the name when non-null, others add
        // nothing: types {3, 1}, names {items, null}, indices {0, 2} give $.items[2]. All three
        // arrays need at least elementLength entries.
        final StringBuilder builder = new StringBuilder("$");

        for (int i = 0; i < elementLength; ++i) {
            switch (fromElementTypes[i]) {
                case 1:
                case 2:
                    builder.append('[');
                    builder.append(fromElementIndices[i]);
                    builder.append(']');
                    break;
                case 3:
                case 4:
                case 5:
                    builder.append('.');

                    if (fromElementSelectors[i] != null) {
                        builder.append(fromElementSelectors[i]);
                    }
                    break;
                default:
                    break;
            }
        }

        return builder.toString();
    }

    public static void checkNotEmpty(String string, String message){
        // Null and zero-length strings both fail.
        if (android.text.TextUtils.isEmpty(string)) {
            throw new IllegalArgumentException(message);
        }
    }

    public static void checkElementIndex(final int index, final int size) {
        // Unlike checkPositionIndex, index must be below size: with size 3, index 3 throws index
        // (3) must be less than size (3).
        if (index < 0 || index >= size) {
            final String errorMessage;
            if (index < 0) {
                errorMessage = com.google.common.base.Strings.lenientFormat("%s (%s) must not be negative", "index", index);
            } else if (size < 0) {
                throw new IllegalArgumentException(new StringBuilder(26).append("negative size: ").append(size).toString());
            } else {
                errorMessage = com.google.common.base.Strings.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size);
            }
            throw new IndexOutOfBoundsException(errorMessage);
        }
    }

    public static String interleave(String firstString, String secondString) {
        // firstString must be as long as secondString or one longer; ace and bd give abcde.
        if (firstString.length() - secondString.length() < 0 || firstString.length() - secondString.length() > 1) {
            throw new IllegalArgumentException("Invalid input received");
        }
        StringBuilder stringBuilder = new StringBuilder(firstString.length() + secondString.length());

        for (int i = 0; i < firstString.length(); ++i) {
            stringBuilder.append(firstString.charAt(i));
            if (secondString.length() > i) {
                stringBuilder.append(secondString.charAt(i));
            }
        }
        return stringBuilder.toString();
    }

    // Maps a zero-based ordinal to its one-based constant, falling back to 1.
    public static int lookupEnum(int ordinal) {
        // Ordinal 1 returns 2; an ordinal with no match, such as 7 or -1, returns 1 just as
        // ordinal 0 does.
        int[] values = {1, 2, 3};
        for (int i = 0; i < 3; i++) {
            int value = values[i];
            int valueOrdinal = value - 1;
            if (value == 0) {
                throw null;
            }
            if (valueOrdinal == ordinal) {
                return value;
            }
        }
        return 1;
    }

    @Override
    public Object construct() {
        return new TreeMap();
    }
}
