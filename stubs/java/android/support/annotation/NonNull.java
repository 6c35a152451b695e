// Stand-in for the support library's @NonNull annotation.
package android.support.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;

import static java.lang.annotation.RetentionPolicy.CLASS;

@Documented
@Retention(CLASS)
public @interface NonNull {
}
