/*
 * Runtime-retained annotation for types that lists two arrays of classes, modules and
 * dependencies, both empty by default, plus two nested marker annotations without members that can
 * also be placed on types.
 */
package unnamed;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 声明组件所包含的模块及其依赖的类型。
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ComponentDescriptor {
    Class<?>[] modules() default {};

    Class<?>[] dependencies() default {};

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface ComponentScope {
    }

    @Documented
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.TYPE)
    @interface ComponentMarker {
    }
}
