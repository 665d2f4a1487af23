package unnamed;

import org.jetbrains.annotations.NonNls;
import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Describes a method's or constructor's contract: its value, whether it is pure and what it mutates.
 */
@Retention(RetentionPolicy.CLASS)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@Documented
public @interface MutationContract {

    // Class retention keeps the contract in class files but hides it from runtime reflection.
    @NonNls
    public String value() default "";

    // pure is false unless it is set explicitly.
    public boolean pure() default false;

    @NonNls
    public String mutates() default "";

}
