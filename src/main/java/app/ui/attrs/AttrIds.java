/*
 * Holds five fixed groups of integer identifiers, each listed in ascending order and exposed as
 * public static arrays for other code to read.
 */
package app.ui.attrs;

public final class AttrIds {
    /**
     * final fixes only the array reference; any code can still overwrite an element, and every
     * reader then sees the change.
     */
    public static final int[] themeAttrs = {
        16843173,
        16843551,
        16844359,
        2130968629,
        2130969117
    };
    public static final int[] buttonAttrs = {
        2130969016,
        2130969017,
        2130969018,
        2130969019,
        2130969020,
        2130969021,
        2130969022
    };
    public static final int[] indicatorAttrs = {
        16844082,
        16844083,
        16844095,
        16844143,
        16844144,
        2130969014,
        2130969023,
        2130969024,
        2130969025,
        2130969706
    };
    public static final int[] textAttrs = {
        16843165,
        16843166,
        16843169,
        16843170,
        16843171,
        16843172,
        16843265,
        16843275,
        16844048,
        16844049,
        16844050,
        16844051
    };
    /**
     * Its first entry, 16843173, is also the first entry of themeAttrs.
     */
    public static final int[] colorAttrs = {
        16843173,
        16844052
    };
}
