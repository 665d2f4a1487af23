/*
 * Three constants carrying no data, told apart only by identity and order.
 */
package unnamed;

public enum Mode3 {
    MODE1,
    MODE2,
    MODE3,
    
}
