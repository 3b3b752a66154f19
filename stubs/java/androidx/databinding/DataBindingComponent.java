package androidx.databinding;

/**
 * Stands in for the DataBindingComponent interface that the data-binding compiler generates for
 * the app. The app's layouts use no instance binding adapters, so it has no methods.
 */
public interface DataBindingComponent {
}
