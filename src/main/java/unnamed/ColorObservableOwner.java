package unnamed;

/** A view that holds the picker's shared colour. */
public interface ColorObservableOwner {
    ChangeEvent getColorObservable();
}
