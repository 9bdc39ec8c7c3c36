// Stand-in for the app runtime: marks a method that JavaScript may call.
package io.dcloud.feature.uniapp.annotation;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface UniJSMethod {
    boolean uiThread() default true;
}
