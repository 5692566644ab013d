/*
 * Runtime-visible annotation giving a module's name, plus an optional parameters class and help
 * file name.
 */
package org.ralnorex.adapbig.base.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ModuleDescriptor {
    String name();

    Class<?> parameters() default Object.class;

    String helpFile() default "";
}
