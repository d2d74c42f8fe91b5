/*
 * Static caches and tables that hold the game's loaded data: images fetched through ResourceIO and
 * keyed by file name, sequences and scripts registered once per path, skill and item definitions
 * parsed from DataInputStreams, per-id item flags and item counts that are saved to and restored
 * from streams, and effect frame data. Lookups by integer id all set the value of one shared
 * static IntKey before querying, so these calls must come from one thread at a time. Item lookups
 * try the item table first and then the stored item entries. The count table holds the same
 * ItemInfo objects, so count, state and side live on the item itself. Effects must be loaded with
 * loadEffects before any effect getter is used, and clearAll empties everything.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GameDataCache {

    /**
     * Probe key reused by every id lookup; entries are always stored under a fresh IntKey so that
     * later changes to this probe never alter keys already inside a table.
     */
    private static IntKey key = new IntKey();

    private static Hashtable imageCache = new Hashtable();

    private static Hashtable sequenceCache = new Hashtable();

    private static Hashtable scriptCache = new Hashtable();

    private static Hashtable skillTable = new Hashtable();

    private static Hashtable itemFlags = new Hashtable(179);

    private static Hashtable itemTable = new Hashtable();

    private static Hashtable itemEntries = new Hashtable();

    private static Hashtable itemCounts = new Hashtable();

    /**
     * Indexed by texture id; each slot holds the image cache key "effect_" plus that id, or null
     * if that id was never loaded.
     */
    private static String[] effectNames;

    /**
     * Indexed by effect id starting at 1 (slot 0 stays null); row 0 of each effect holds width,
     * height and then part values, and row n+1 holds the bytes of frame n.
     */
    private static byte[][][] effectData;

    //--------------------------------------------------------------------------
    // IMAGE
    //--------------------------------------------------------------------------

    public static ImageData getImage(String path) {
        return (ImageData) imageCache.get(path);
    }

    public static void loadImage(String folder, String file) {
        // The cache key is the file name alone, not the folder, so getImage must be called with
        // the same string passed here as file.
        if (imageCache.containsKey(file)) return;
        // ResourceIO.load leaves its result in the static fields loadedData and loadedInfo, which
        // are read right away on the next line.
        ResourceIO.load(folder, ResourceIO.indexOf(file));
        imageCache.put(file, new ImageData(ResourceIO.loadedData, ResourceIO.loadedInfo));
        // Clears ResourceIO's static buffer so it stops referencing the bytes of the last load.
        ResourceIO.loadedData = null;
    }

    public static void loadImageSized(String folder, String file, int w, int h) {
        if (imageCache.containsKey(file)) return;
        ResourceIO.load(folder, ResourceIO.indexOf(file));
        imageCache.put(file, new ImageData(ResourceIO.loadedData, ResourceIO.loadedInfo, w, h));
        ResourceIO.loadedData = null;
    }

    public static void loadImageIndexed(String folder, String file, int i) {
        if (imageCache.containsKey(file)) return;
        ResourceIO.load(folder, ResourceIO.indexOf(file));
        imageCache.put(file, new ImageData(ResourceIO.loadedData, ResourceIO.loadedInfo, i));
        ResourceIO.loadedData = null;
    }

    public static void unloadImage(String path) {
        imageCache.remove(path);
    }

    //--------------------------------------------------------------------------
    // SEQUENCE
    //--------------------------------------------------------------------------

    public static Sequence getSequence(String path) {
        return (Sequence) sequenceCache.get(path);
    }

    public static void putSequence(String path, Sequence seq) {
        // The first registration for a path wins and later ones are ignored; since the table is
        // private, only clearAll removes entries.
        if (sequenceCache.containsKey(path)) return;
        sequenceCache.put(path, seq);
    }

    //--------------------------------------------------------------------------
    // SCRIPT
    //--------------------------------------------------------------------------

    public static Script getScript(String path) {
        return (Script) scriptCache.get(path);
    }

    public static void putScript(String path, Script script) {
        if (scriptCache.containsKey(path)) return;
        scriptCache.put(path, script);
    }

    //--------------------------------------------------------------------------
    // SKILL
    //--------------------------------------------------------------------------

    public static SkillInfo getSkill(int id) {
        // Returns null for an id that readSkills did not load.
        key.value = id; return (SkillInfo) skillTable.get(key);
    }

    public static void readSkills(DataInputStream in) {
        // The table is replaced, not merged; on an IOException it is left partly filled and a
        // RuntimeException with no message is thrown.
        skillTable.clear();
        try {
            // Stream layout: int count, then per skill an int id, a name, one int array and three
            // short arrays, in that order.
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                final int id = in.readInt();
                final String name = ResourceIO.readString(in);
                final int[] lv = ResourceIO.readInts(in);
                final short[] mt = ResourceIO.readShorts(in);
                final short[] on = ResourceIO.readShorts(in);
                final short[] ex = ResourceIO.readShorts(in);
                skillTable.put(new IntKey(id), new SkillInfo(name, lv, mt, on, ex));
            }
        } catch (final IOException e) { throw new RuntimeException(); }
    }

    //--------------------------------------------------------------------------
    // ITEM DATA FLAG
    //--------------------------------------------------------------------------

    public static void readItemFlags(DataInputStream in) {
        itemFlags.clear();
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                final int id = in.readInt();
                final boolean active = in.readBoolean();
                final boolean toggle = in.readBoolean();
                final Object[] data = ResourceIO.readObjects(in);
                itemFlags.put(new IntKey(id), new ItemFlag(id, active, toggle, data));
            }
        } catch (final IOException e) { throw new RuntimeException(); }
    }

    /**
     * In fixed mode only flags 5 and 6 are written, as a count of 2 followed by id and state
     * pairs; isItemFlagSet throws if either is missing.
     */
    public static void writeItemFlags(DataOutputStream out, boolean fixed) {
        try {
            if (fixed) {
                out.writeInt(2);
                for (int i = 5; i < 7; i++) {
                    out.writeInt(i);
                    out.writeBoolean(isItemFlagSet(i));
                }
                return;
            }
            // Otherwise every flag is written as id and active state, in the Hashtable's
            // enumeration order.
            out.writeInt(itemFlags.size());
            Enumeration es = itemFlags.elements();
            while (es.hasMoreElements()) {
                ItemFlag f = (ItemFlag) es.nextElement();
                out.writeInt(f.id);
                out.writeBoolean(f.active);
            }
        } catch (final Exception e) { throw new RuntimeException(); }
    }

    /**
     * Restores only the active state, so readItemFlags must already have loaded the same ids.
     */
    public static void readItemFlagStates(DataInputStream in, boolean fixed) {
        try {
            int len = in.readInt();
            // Outside fixed mode the saved count must equal the current flag count, which rejects
            // saves written against a different flag set.
            if (!fixed && len != itemFlags.size()) throw new RuntimeException();
            for (int i = 0; i < len; i++) {
                int id = in.readInt();
                key.value = id;
                // An id with no loaded flag gives a NullPointerException on the next line, which
                // surfaces as a RuntimeException.
                ItemFlag flag = (ItemFlag) itemFlags.get(key);
                flag.active = in.readBoolean();
            }
        } catch (final Exception e) { throw new RuntimeException(); }
    }

    /**
     * Returns the flag's data or null and changes the flag's state as a side effect; an unknown id
     * throws.
     */
    public static Object[] getItemData(int id) {
        key.value = id;
        ItemFlag flag = (ItemFlag) itemFlags.get(key);
        if (flag != null) {
            // A toggle flag flips on every call and always returns its data; a non-toggle flag
            // returns data only while inactive and is then marked active. Example: non-toggle and
            // inactive gives data and active becomes true, and the next call returns null.
            if (flag.toggle || !flag.active) {
                flag.active = flag.toggle ? !flag.active : true;
                return flag.data;
            }
            return null;
        } else throw new RuntimeException();
    }

    public static boolean isItemFlagSet(int id) {
        key.value = id;
        ItemFlag flag = (ItemFlag) itemFlags.get(key);
        if (flag != null) return flag.active;
        else throw new RuntimeException();
    }

    //--------------------------------------------------------------------------
    // ITEM BASIC DATA
    //--------------------------------------------------------------------------

    public static ItemInfo readItemInfo(DataInputStream in) throws Exception {
        // Layout: int id, byte type, name and description via ResourceIO.readString, short price,
        // then two short arrays.
        int id = in.readInt();
        byte type = in.readByte();
        String name = ResourceIO.readString(in);
        String desc = ResourceIO.readString(in);
        short price = in.readShort();
        short[] stats = ResourceIO.readShorts(in);
        short[] properties = ResourceIO.readShorts(in);
        return new ItemInfo(id, type, name, desc, price, stats, properties);
    }

    public static void readItemInfos(DataInputStream in) {
        // The definition table is replaced; after it is read, stored item entries are reloaded
        // from the "item" record.
        itemTable.clear();
        try {
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                ItemInfo item = readItemInfo(in);
                if (item != null) itemTable.put(new IntKey(item.id), item);
            }
        } catch (Exception e) { e.printStackTrace(); throw new RuntimeException(); }
        // A null stream makes readItemEntries load the saved record itself.
        readItemEntries(null);
    }

    public static void readItemEntries(DataInputStream in) {

        // Entries are cleared first, so a missing record leaves the entry table empty rather than
        // stale.
        itemEntries.clear();

        if (in == null) {
            byte[] data = ResourceIO.loadRecord("item");
            if (data == null) return;
            in = new DataInputStream(new ByteArrayInputStream(data));
        }

        try {
            int id, size = in.readInt();
            byte type;
            String name, desc;
            short price;
            short[] stats, properties;
            ItemInfo item;
            for (int i = 0; i < size; i++) {
                id = in.readInt();
                type = in.readByte();
                // This format differs from readItemInfo: strings use readUTF and arrays use
                // ResourceIO.readStoredShorts, matching what writeItemEntries writes.
                name = in.readUTF();
                desc = in.readUTF();
                price = in.readShort();
                stats = ResourceIO.readStoredShorts(in);
                properties = ResourceIO.readStoredShorts(in);
                item = new ItemInfo(id, type, name, desc, price, stats, properties);
                itemEntries.put(new IntKey(id), item);
            }
        } catch (Exception e) { throw new RuntimeException(); }
    }

    /**
     * With a null stream the entries go into an in-memory buffer with a 5120-byte starting size
     * and are saved as the "item" record; otherwise they are written to the given stream.
     */
    public static void writeItemEntries(DataOutputStream out) {
        try {
            DataOutputStream dos;
            ByteArrayOutputStream bos = null;
            if (out == null) {
                bos = new ByteArrayOutputStream(5120);
                dos = new DataOutputStream(bos);
            } else dos = out;
            ItemInfo item;
            // The count written is that of the entries that follow: those left out below are not
            // counted.
            int size = itemEntries.size();
            Enumeration es = itemEntries.elements();
            if (out != null) while (es.hasMoreElements())
                if (((ItemInfo) es.nextElement()).properties[2] == 0) size--;
            dos.writeInt(size);
            es = itemEntries.elements();
            while (es.hasMoreElements()) {
                item = (ItemInfo) es.nextElement();
                // When writing to a caller's stream, items whose properties[2] is zero are left
                // out.
                if (out != null && item.properties[2] == 0) continue;
                dos.writeInt(item.id);
                dos.writeByte(item.type);
                dos.writeUTF(item.name);
                dos.writeUTF(item.description);
                dos.writeShort(item.price);
                // Stats go before properties, the same order readItemEntries passes them back to
                // the ItemInfo constructor.
                ResourceIO.writeShorts(dos, item.stats);
                ResourceIO.writeShorts(dos, item.properties);
            }
            if (out == null) {
                byte[] data = bos.toByteArray();
                ResourceIO.saveRecord("item", data, data.length);
            }
        } catch (Exception e) { throw new RuntimeException(); }
    }

    public static void addItemEntry(ItemInfo item) {
        key.value = item.id;
        // The first entry for an id wins; the probe key checks for it and a fresh key stores the
        // new one.
        if (itemEntries.get(key) != null) return;
        itemEntries.put(new IntKey(item.id), item);
    }

    public static ItemInfo getItemInfo(int id) {
        key.value = id;
        ItemInfo item;
        // The loaded table has priority, so an entry with the same id as a loaded definition is
        // never returned; null if neither table has the id.
        item = (ItemInfo) itemTable.get(key);
        if (item != null) return item;
        item = (ItemInfo) itemEntries.get(key);
        if (item != null) return item;
        return null;
    }

    /**
     * Clears the vector and adds the info for each positive id, stamping side onto the shared
     * ItemInfo object so every holder of it sees the latest side.
     */
    public static void collectItems(short[] ids, Vector items, int side) {
        short id;
        ItemInfo item;
        items.removeAllElements();
        for (int i = 0; i < ids.length; i++) {
            id = ids[i];
            // Zero and negative ids are skipped; an unknown positive id throws a
            // NullPointerException at the side assignment.
            if (id > 0) {
                item = getItemInfo(id);
                item.side = (byte) side;
                items.addElement(item);
            }
        }
    }

    //--------------------------------------------------------------------------
    // ITEM COUNT
    //--------------------------------------------------------------------------

    public static void changeItemCount(int id, int n) {
        // The first positive change registers the item with count and state reset to 0. Example:
        // absent id with n=3 gives count 3 and the item is stored; a later n=-5 gives -2, which is
        // clamped to 0 and the item removed.
        key.value = id;
        ItemInfo item = getItemInfo(id);
        if (!itemCounts.containsKey(key) && n > 0) {
            item.count = 0;
            item.state = 0;
            itemCounts.put(new IntKey(id), item);
        }
        item.count += n;
        // Non-positive changes to an unregistered item are clamped to 0 too, and the remove then
        // does nothing.
        if (item.count < 1) {
            item.count = 0;
            itemCounts.remove(key);
        }
    }

    /**
     * True only when the item is registered and holds at least n.
     */
    public static boolean hasItemCount(int id, int n) {
        key.value = id;
        if (itemCounts.containsKey(key)) {
            ItemInfo item = (ItemInfo) itemCounts.get(key);
            if (item.count >= n) return true;
        }
        return false;
    }

    /**
     * Only items with a nonzero count can match, since changeItemCount removes those at zero;
     * order follows the Hashtable enumeration.
     */
    public static void collectActiveItems(short[] types, Vector items, int side) {
        items.removeAllElements();
        Enumeration es = itemCounts.elements();
        while (es.hasMoreElements()) {
            ItemInfo item = (ItemInfo) es.nextElement();
            for (int i = 0; i < types.length; i++) {
                if (item.type == types[i]) {
                    item.side = (byte) side;
                    items.addElement(item);
                    break;
                }
            }
        }
    }

    public static void writeItemCounts(DataOutputStream out, boolean fixed) {
        try {
            if (fixed) {
                ItemInfo item;
                // Types below 10 in this list are removed by the filter below, so only types 10 to
                // 14 and 30 with a nonzero properties[2] are saved.
                short[] types = { 0, 1, 2, 3, 10, 11, 12, 13, 14, 30 };
                Vector items = new Vector();
                collectActiveItems(types, items, 0);
                for (int i = 0; i < items.size(); i++) {
                    item = (ItemInfo) items.elementAt(i);
                    // The i-- makes the loop recheck the element that shifted into slot i after a
                    // removal.
                    if (item.type < 10 || item.properties[2] == 0) items.removeElementAt(i--);
                }
                // The first int normally carries the table size for validation; fixed-mode reading
                // skips that check, so the kept count fills both slots.
                out.writeInt(items.size());
                out.writeInt(items.size());
                for (int i = 0; i < items.size(); i++) {
                    item = (ItemInfo) items.elementAt(i);
                    out.writeInt(item.id);
                    // writeByte keeps only the low 8 bits of count and state, and readByte
                    // sign-extends them when read back.
                    out.writeByte(item.count);
                    out.writeByte(item.state);
                }
                return;
            }
            // The definition table size is written as a check value that readItemCounts compares
            // outside fixed mode.
            out.writeInt(itemTable.size());
            out.writeInt(itemCounts.size());
            Enumeration es = itemCounts.elements();
            while (es.hasMoreElements()) {
                ItemInfo item = (ItemInfo) es.nextElement();
                out.writeInt(item.id);
                out.writeByte(item.count);
                out.writeByte(item.state);
            }
        } catch (Exception e) { throw new RuntimeException(); }
    }

    public static void readItemCounts(DataInputStream in, boolean fixed) {
        try {
            int len = in.readInt();
            // Outside fixed mode this rejects saves made with a different number of loaded item
            // definitions.
            if (!fixed && len != itemTable.size()) throw new RuntimeException();
            len = in.readInt();
            int id;
            ItemInfo item;
            // Counts are cleared only after the check, so a rejected stream leaves existing counts
            // intact.
            itemCounts.clear();
            for (int i = 0; i < len; i++) {
                id = in.readInt();
                // Each saved id must resolve through getItemInfo, or the assignment below throws
                // and the read aborts.
                item = getItemInfo(id);
                item.count = in.readByte();
                item.state = in.readByte();
                itemCounts.put(new IntKey(item.id), item);
            }
        } catch (final Exception e) { throw new RuntimeException(); }
    }

    //--------------------------------------------------------------------------
    // EFFECT
    //--------------------------------------------------------------------------

    public static void loadEffects(DataInputStream in) {
        // Layout: short highest texture id, short count of texture id and image index byte pairs,
        // then short highest effect id and, per effect, a short row count with each row as a short
        // length and that many bytes.
        releaseEffects();
        try {
            // The +1 makes the highest id a valid index; a highest id of 4 gives five slots, 0 to
            // 4.
            effectNames = new String[in.readShort() + 1];
            int len = in.readShort();
            for (int i = 0; i < len; i++) {
                byte texId = in.readByte();
                byte index = in.readByte();
                String label = "effect_" + texId;
                // Each texture is loaded from "/effect.bin" and cached under its label, which
                // releaseEffects later unloads.
                loadImageIndexed("/effect.bin", label, index);
                effectNames[texId] = label;
            }
            effectData = new byte[in.readShort() + 1][][];
            // Starts at 1, so effect ids are 1-based and slot 0 stays null.
            for (int i = 1; i < effectData.length; i++) {
                byte[][] effect = new byte[in.readShort()][];
                for (int j = 0; j < effect.length; j++) {
                    short effLen = in.readShort();
                    // A row with length zero or less stays null, which getEffectFrameData reports
                    // as null.
                    if (effLen > 0) {
                        effect[j] = new byte[effLen];
                        for (int k = 0; k < effect[j].length; k++) {
                            effect[j][k] = in.readByte();
                        }
                    }
                }
                effectData[i] = effect;
            }
        } catch (Exception e) { throw new RuntimeException(); }
    }

    /**
     * Unloads every effect image by label, drops both arrays and asks for a garbage collection.
     */
    public static void releaseEffects() {
        if (effectNames != null) {
            for (int i = 0; i < effectNames.length; i++) {
                String label = effectNames[i];
                if (label != null) unloadImage(label);
            }
            effectNames = null;
        }
        effectData = null;
        System.gc();
    }

    public static int getEffectWidth(int effId) {
        return effectData[effId][0][0];
    }

    public static int getEffectHeight(int effId) {
        return effectData[effId][0][1];
    }

    public static int getEffectPartCount(int effId) {
        // Row 0 minus width and height; a row 0 of five bytes gives three parts, read by
        // getEffectValue with indexes 0 to 2.
        return effectData[effId][0].length - 2;
    }

    public static int getEffectValue(int effId, int index) {
        return effectData[effId][0][index + 2];
    }

    public static byte[] getEffectFrameData(int effId, int frame) {
        byte[][] effect = effectData[effId];
        // Frame n lives in row n+1 because row 0 holds the header.
        byte[] row = effect[frame + 1];
        if (row == null) return null;
        // a single-byte entry refers to another frame's data
        if (row.length == 1) return effect[row[0] + 1];
        return row;
    }

    public static ImageData getEffectImage(int effId) {
        // A texture id with no loaded label passes null to Hashtable.get, which throws a
        // NullPointerException.
        return getImage(effectNames[effId]);
    }

    //--------------------------------------------------------------------------
    // CLEAR
    //--------------------------------------------------------------------------

    public static void clearAll() {
        imageCache.clear();
        sequenceCache.clear();
        scriptCache.clear();
        itemTable.clear();
        itemEntries.clear();
        skillTable.clear();
        itemFlags.clear();
        itemCounts.clear();
        // Runs after the image cache is already cleared, so its unloads find nothing, but it still
        // drops the effect arrays and requests a collection.
        releaseEffects();
    }
}
