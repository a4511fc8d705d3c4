/* Stand-in for the IDE's shared messages. */
package io.toro.coder.messages;

public final class Messages {
    private Messages() {
    }

    public static String enterLocationName() {
        return "Enter location and name";
    }
}
