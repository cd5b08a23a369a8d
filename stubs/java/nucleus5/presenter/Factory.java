/* Stand-in for nucleus5: makes a new value each time it is asked. */
package nucleus5.presenter;

public interface Factory<T> {
    T create();
}
