package unnamed;

/**
 * A mutable int key for Hashtables: equal keys hold the same value, so one probe key can look up
 * entries stored under other IntKey objects.
 */
public final class IntKey {

    public int value;

    public IntKey() {
    }

    public IntKey(int value) {
        this.value = value;
    }

    public boolean equals(Object o) {
        return o instanceof IntKey && ((IntKey) o).value == value;
    }

    public int hashCode() {
        return value;
    }
}
