/* Stand-in for the Gloop runtime's GloopObjectUtils. */
package io.toro.gloop.object;

public final class GloopObjectUtils {
    private GloopObjectUtils() {
    }

    /** A valid Gloop object name: letters, digits and '_' only, not starting with a digit. */
    public static String sanitiseObjectName(String name) {
        String sanitised = name.replaceAll("[^A-Za-z0-9_]", "_");
        return !sanitised.isEmpty() && Character.isDigit(sanitised.charAt(0)) ? "_" + sanitised : sanitised;
    }
}
