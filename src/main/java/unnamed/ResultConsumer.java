/*
 * Single-method callback that receives a ResultValue and can be written as a lambda.
 */
package unnamed;

@FunctionalInterface
public interface ResultConsumer {
     void accept(ResultValue result);
}
