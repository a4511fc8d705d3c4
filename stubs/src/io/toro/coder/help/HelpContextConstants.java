/* Stand-in for the IDE's marker of a class that holds the help context ids of a plug-in. */
package io.toro.coder.help;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface HelpContextConstants {
    String pluginId();
}
