package androidx.databinding;

/**
 * Written by hand in place of the class the data binding compiler generates: the app's layouts use no
 * binding adapters, so the component has no members.
 */
public interface DataBindingComponent {
}
