package unnamed;

/** The view side of an MVP pair (BaseMVPFragment): what a BasePresenter drives. */
public interface IBaseView {
}
