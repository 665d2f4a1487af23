/*
 * Abstract layer type that adds nothing to AbstractLayer beyond being a common base.
 */
package unnamed;

public abstract class BaseLayer extends AbstractLayer {
}
