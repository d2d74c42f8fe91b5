/*
 * The game's resource and storage helper: entries read from packs on the class path, the strings
 * and arrays of the data files, the short arrays of stored item entries, and named records kept
 * as files in the working folder. Formats are given in README.md.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ResourceIO {

    /** The bytes and info of the entry that the last load found. */
    public static byte[] loadedData;

    public static int[] loadedInfo;

    /**
     * Every pack stores an entry under its name's hash code, so the index needs no pack.
     */
    public static int indexOf(String name) {
        return name.hashCode();
    }

    /**
     * Finds the entry stored under index in the class-path pack and leaves its bytes in loadedData
     * and its info in loadedInfo. A missing pack or entry throws.
     */
    public static void load(String pack, int index) {
        InputStream is = ResourceIO.class.getResourceAsStream(pack);
        if (is == null) throw new RuntimeException("no pack " + pack);
        try {
            DataInputStream in = new DataInputStream(is);
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                int key = in.readInt();
                int[] info = readInts(in);
                byte[] data = new byte[in.readInt()];
                in.readFully(data);
                if (key == index) {
                    loadedInfo = info;
                    loadedData = data;
                    return;
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("bad pack " + pack);
        } finally {
            try { is.close(); } catch (IOException e) { }
        }
        throw new RuntimeException("no entry " + index + " in " + pack);
    }

    //--------------------------------------------------------------------------
    // DATA FILES
    //--------------------------------------------------------------------------

    /** An int byte count, then that many bytes of UTF-8. */
    public static String readString(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readInt()];
        in.readFully(b);
        return new String(b, "UTF-8");
    }

    /** An int count, then that many ints. */
    public static int[] readInts(DataInputStream in) throws IOException {
        int[] a = new int[in.readInt()];
        for (int i = 0; i < a.length; i++) a[i] = in.readInt();
        return a;
    }

    /** An int count, then that many shorts. */
    public static short[] readShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readInt()];
        for (int i = 0; i < a.length; i++) a[i] = in.readShort();
        return a;
    }

    /**
     * An int count, then per element a tag byte: 0 for an Integer (an int follows), 1 for a
     * String (as readString).
     */
    public static Object[] readObjects(DataInputStream in) throws IOException {
        Object[] a = new Object[in.readInt()];
        for (int i = 0; i < a.length; i++) {
            byte tag = in.readByte();
            if (tag == 0) a[i] = new Integer(in.readInt());
            else if (tag == 1) a[i] = readString(in);
            else throw new IOException("unknown tag " + tag);
        }
        return a;
    }

    //--------------------------------------------------------------------------
    // STORED DATA
    //--------------------------------------------------------------------------

    /** A short count, then that many shorts; readStoredShorts reads it back. */
    public static void writeShorts(DataOutputStream out, short[] a) throws IOException {
        out.writeShort(a.length);
        for (int i = 0; i < a.length; i++) out.writeShort(a[i]);
    }

    public static short[] readStoredShorts(DataInputStream in) throws IOException {
        short[] a = new short[in.readShort()];
        for (int i = 0; i < a.length; i++) a[i] = in.readShort();
        return a;
    }

    /** Saves the first length bytes as the file named after the record. */
    public static void saveRecord(String name, byte[] data, int length) throws IOException {
        FileOutputStream out = new FileOutputStream(name);
        try {
            out.write(data, 0, length);
        } finally {
            out.close();
        }
    }

    /** The saved bytes, or null where nothing was saved under that name. */
    public static byte[] loadRecord(String name) {
        File file = new File(name);
        if (!file.exists()) return null;
        try {
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            try {
                byte[] data = new byte[(int) file.length()];
                in.readFully(data);
                return data;
            } finally {
                in.close();
            }
        } catch (IOException e) { throw new RuntimeException("bad record " + name); }
    }
}
