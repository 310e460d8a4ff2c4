/*
 * Stand-in for the Android data-binding runtime (android.databinding, not served by any registry): only what the
 * project's generated binding classes and DataBinderMapper call.
 */
package android.databinding;

/** The component handed to bindings; the project's bindings use no custom adapters, so it has no members. */
public interface DataBindingComponent {
}
