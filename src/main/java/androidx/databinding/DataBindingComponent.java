package androidx.databinding;

/**
 * The binding component type the binding classes take. All binding adapters here are static, so
 * it declares none.
 */
public interface DataBindingComponent {
}
