package app.coroutines;

/**
 * A named marker object that is put in a slot in place of a value.
 */
public final class SlotMarker {
    private final String name;

    public SlotMarker(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return '<' + name + '>';
    }
}
