/*
 * Kept at runtime so reflection can find it; any target is allowed.
 */
package velvitix.onesixfun.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface AutoIncrement {

}
