package androidx.databinding;

/**
 * What the data binding compiler would generate for the app (written by hand): one getter per
 * class with instance binding adapters; the app has none.
 */
public interface DataBindingComponent {
}
