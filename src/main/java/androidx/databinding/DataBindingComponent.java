package androidx.databinding;

/** The app's binding-adapter component (what the data-binding processor generates); the app declares no instance adapters. */
public interface DataBindingComponent {
}
