package im.yixin.family.proto.service.request;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Attaches a name to a type; readable at runtime.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ServiceName {
    /**
     * Retention is RUNTIME and the target is TYPE, so the name can be read from a class by
     * reflection.
     */
    String name();
}
