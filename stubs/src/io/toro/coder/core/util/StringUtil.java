/* Stand-in for the IDE's StringUtil. */
package io.toro.coder.core.util;

import org.apache.commons.lang3.text.WordUtils;

public final class StringUtil {
    private StringUtil() {
    }

    /** SELECT_SINGLE reads "Select Single". */
    public static String prettifyEnum(Enum<?> value) {
        return WordUtils.capitalizeFully(value.name().replace('_', ' '));
    }
}
