package unnamed;

/**
 * A per-id item flag: its active state, whether it toggles, and the data getItemData hands out.
 */
public final class ItemFlag {

    public int id;

    public boolean active;

    public boolean toggle;

    public Object[] data;

    public ItemFlag(int id, boolean active, boolean toggle, Object[] data) {
        this.id = id;
        this.active = active;
        this.toggle = toggle;
        this.data = data;
    }
}
