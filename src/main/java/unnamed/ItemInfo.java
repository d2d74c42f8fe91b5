package unnamed;

/**
 * One item, a loaded definition or a stored entry. count, state and side are set by the count
 * table and by collectItems on the shared object.
 */
public final class ItemInfo {

    public int id;

    public byte type;

    public String name;

    public String description;

    public short price;

    public short[] stats;

    public short[] properties;

    public int count;

    public int state;

    public byte side;

    public ItemInfo(int id, byte type, String name, String description, short price,
                    short[] stats, short[] properties) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.description = description;
        this.price = price;
        this.stats = stats;
        this.properties = properties;
    }
}
