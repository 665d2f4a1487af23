package unnamed;

/**
 * It has one abstract method, so a lambda or method reference can implement it.
 */
@FunctionalInterface
public interface ObservableTransformer2<Upstream, Downstream> {
    @afc
    ccb<Downstream> apply(@afc l9b<Upstream> upstream);
}
