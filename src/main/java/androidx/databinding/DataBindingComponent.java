package androidx.databinding;

/**
 * Normally generated with the app's bindings; the app has no instance binding adapters.
 */
public interface DataBindingComponent {
}
