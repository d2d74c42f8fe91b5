package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of GameDataCache, called as the game calls them, on input written in README's formats.
 */
public class GameDataCacheTest {

    private final ByteArrayOutputStream bos = new ByteArrayOutputStream();

    private final DataOutputStream out = new DataOutputStream(bos);

    @BeforeClass
    public static void writePacks() throws IOException {
        // The test classes folder is on the class path, so a pack written there is "/" plus its name.
        File dir = new File("target/test-classes");
        Example.writePack(new File(dir, "images.bin"), new String[] { "a.png", "b.png" },
                          new int[][] { { 3 }, { 4 } }, new byte[][] { { 1, 2 }, { 5 } });
        Example.writePack(new File(dir, "effect.bin"), new String[] { "effect_1", "effect_3" },
                          new int[][] { {}, {} }, new byte[][] { { 7 }, { 8 } });
    }

    @Before
    @After
    public void clear() {
        GameDataCache.clearAll();
        new File("item").delete();
    }

    /** What was written to out, as a stream to read; out starts again empty. */
    private DataInputStream written() {
        DataInputStream in = Example.input(bos);
        bos.reset();
        return in;
    }

    private void readFlags() throws IOException {
        out.writeInt(3);
        Example.writeItemFlag(out, 5, false, false, new Object[] { new Integer(3), "door" });
        Example.writeItemFlag(out, 6, false, true, new Object[] { "lamp" });
        Example.writeItemFlag(out, 7, false, false, new Object[0]);
        GameDataCache.readItemFlags(written());
    }

    /** Sword (type 10, properties[2] 1), potion (type 3) and ring (type 11, properties[2] 0). */
    private void readItems() throws IOException {
        out.writeInt(3);
        Example.writeItemInfo(out, 1, 10, "Sword", "sharp", 120, new short[] { 5 },
                              new short[] { 0, 0, 1 });
        Example.writeItemInfo(out, 2, 3, "Potion", "heals", 15, new short[0], new short[] { 0, 0, 1 });
        Example.writeItemInfo(out, 3, 11, "Ring", "shiny", 90, new short[0], new short[] { 0, 0, 0 });
        GameDataCache.readItemInfos(written());
    }

    private static ItemInfo entry(int id, String name, int property2) {
        return new ItemInfo(id, (byte) 12, name, "stored", (short) 7, new short[] { 1, 2 },
                            new short[] { 0, 0, (short) property2 });
    }

    @Test
    public void imagesAreLoadedFromPacksAndCachedUnderTheFileName() {
        GameDataCache.loadImage("/images.bin", "a.png");
        ImageData a = GameDataCache.getImage("a.png");
        assertArrayEquals(new byte[] { 1, 2 }, a.data);
        assertArrayEquals(new int[] { 3 }, a.info);
        GameDataCache.loadImageSized("/images.bin", "a.png", 5, 6);
        assertSame(a, GameDataCache.getImage("a.png"));
        GameDataCache.loadImageSized("/images.bin", "b.png", 5, 6);
        assertArrayEquals(new byte[] { 5 }, GameDataCache.getImage("b.png").data);
        GameDataCache.unloadImage("a.png");
        assertNull(GameDataCache.getImage("a.png"));
    }

    @Test(expected = RuntimeException.class)
    public void imageMissingFromThePackThrows() {
        GameDataCache.loadImage("/images.bin", "c.png");
    }

    @Test
    public void firstSequenceForAPathWins() {
        Sequence first = new Sequence();
        GameDataCache.putSequence("intro", first);
        GameDataCache.putSequence("intro", new Sequence());
        assertSame(first, GameDataCache.getSequence("intro"));
    }

    @Test
    public void firstScriptForAPathWins() {
        Script first = new Script();
        GameDataCache.putScript("intro", first);
        GameDataCache.putScript("intro", new Script());
        assertSame(first, GameDataCache.getScript("intro"));
    }

    @Test
    public void readSkillsReplacesTheTable() throws IOException {
        out.writeInt(1);
        Example.writeSkill(out, 7, "Fire", new int[] { 1, 2 }, new short[] { 3 }, new short[0],
                           new short[] { 4, 5 });
        GameDataCache.readSkills(written());
        SkillInfo fire = GameDataCache.getSkill(7);
        assertEquals("Fire", fire.name);
        assertArrayEquals(new int[] { 1, 2 }, fire.lv);
        assertArrayEquals(new short[] { 4, 5 }, fire.ex);
        out.writeInt(1);
        Example.writeSkill(out, 8, "Ice", new int[0], new short[0], new short[0], new short[0]);
        GameDataCache.readSkills(written());
        assertNull(GameDataCache.getSkill(7));
        assertEquals("Ice", GameDataCache.getSkill(8).name);
    }

    @Test
    public void toggleFlagFlipsAndOtherFlagGivesItsDataOnce() throws IOException {
        readFlags();
        assertEquals(Arrays.asList(new Object[] { new Integer(3), "door" }),
                     Arrays.asList(GameDataCache.getItemData(5)));
        assertTrue(GameDataCache.isItemFlagSet(5));
        assertNull(GameDataCache.getItemData(5));
        assertEquals("lamp", GameDataCache.getItemData(6)[0]);
        assertTrue(GameDataCache.isItemFlagSet(6));
        assertEquals("lamp", GameDataCache.getItemData(6)[0]);
        assertFalse(GameDataCache.isItemFlagSet(6));
    }

    @Test
    public void unknownFlagIdThrows() throws IOException {
        readFlags();
        try { GameDataCache.getItemData(9); fail(); } catch (RuntimeException e) { }
        try { GameDataCache.isItemFlagSet(9); fail(); } catch (RuntimeException e) { }
    }

    @Test
    public void flagStatesAreSavedAndRestored() throws IOException {
        readFlags();
        GameDataCache.getItemData(5);
        GameDataCache.writeItemFlags(out, false);
        DataInputStream saved = written();
        readFlags();
        GameDataCache.readItemFlagStates(saved, false);
        assertTrue(GameDataCache.isItemFlagSet(5));
        assertFalse(GameDataCache.isItemFlagSet(6));
    }

    @Test
    public void fixedFlagSaveHoldsFlagsFiveAndSixAlone() throws IOException {
        readFlags();
        GameDataCache.getItemData(5);
        GameDataCache.getItemData(7);
        GameDataCache.writeItemFlags(out, true);
        DataInputStream saved = written();
        readFlags();
        GameDataCache.readItemFlagStates(saved, true);
        assertTrue(GameDataCache.isItemFlagSet(5));
        assertFalse(GameDataCache.isItemFlagSet(7));
    }

    @Test
    public void flagSaveForAnotherFlagSetIsRefused() throws IOException {
        readFlags();
        GameDataCache.writeItemFlags(out, false);
        DataInputStream saved = written();
        out.writeInt(1);
        Example.writeItemFlag(out, 5, false, false, new Object[0]);
        GameDataCache.readItemFlags(written());
        try { GameDataCache.readItemFlagStates(saved, false); fail(); } catch (RuntimeException e) { }
    }

    @Test
    public void definitionsComeBeforeEntriesAndEntriesReloadFromTheRecord() throws IOException {
        GameDataCache.addItemEntry(entry(1, "Copy", 1));
        GameDataCache.addItemEntry(entry(4, "Shield", 1));
        GameDataCache.writeItemEntries(null);
        GameDataCache.clearAll();
        readItems();
        assertEquals("Sword", GameDataCache.getItemInfo(1).name);
        assertEquals("Shield", GameDataCache.getItemInfo(4).name);
        assertNull(GameDataCache.getItemInfo(9));
        Vector items = new Vector();
        GameDataCache.collectItems(new short[] { 4, 0, -1, 1 }, items, 2);
        assertEquals(2, items.size());
        assertEquals("Shield", ((ItemInfo) items.elementAt(0)).name);
        assertEquals(2, ((ItemInfo) items.elementAt(1)).side);
    }

    @Test
    public void storedEntriesComeBackFromTheItemRecord() {
        GameDataCache.addItemEntry(entry(4, "Shield", 0));
        GameDataCache.addItemEntry(entry(4, "Later", 1));
        GameDataCache.writeItemEntries(null);
        GameDataCache.clearAll();
        GameDataCache.readItemEntries(null);
        ItemInfo shield = GameDataCache.getItemInfo(4);
        assertEquals("Shield", shield.name);
        assertArrayEquals(new short[] { 1, 2 }, shield.stats);
        assertArrayEquals(new short[] { 0, 0, 0 }, shield.properties);
    }

    @Test
    public void streamSaveLeavesOutAndDoesNotCountEntriesWithoutProperty2() throws IOException {
        GameDataCache.addItemEntry(entry(4, "Shield", 0));
        GameDataCache.addItemEntry(entry(5, "Helm", 1));
        GameDataCache.writeItemEntries(out);
        out.writeInt(99);
        DataInputStream in = written();
        GameDataCache.readItemEntries(in);
        assertNull(GameDataCache.getItemInfo(4));
        assertEquals("Helm", GameDataCache.getItemInfo(5).name);
        assertEquals(99, in.readInt());
    }

    @Test
    public void itemCountsRegisterAddClampAndRemove() throws IOException {
        readItems();
        GameDataCache.changeItemCount(1, 3);
        GameDataCache.changeItemCount(1, 2);
        assertTrue(GameDataCache.hasItemCount(1, 5));
        assertFalse(GameDataCache.hasItemCount(1, 6));
        Vector items = new Vector();
        GameDataCache.collectActiveItems(new short[] { 3, 10 }, items, 1);
        assertEquals(1, items.size());
        assertEquals(1, ((ItemInfo) items.elementAt(0)).side);
        GameDataCache.changeItemCount(1, -9);
        assertEquals(0, GameDataCache.getItemInfo(1).count);
        assertFalse(GameDataCache.hasItemCount(1, 0));
        GameDataCache.collectActiveItems(new short[] { 10 }, items, 1);
        assertEquals(0, items.size());
    }

    @Test
    public void itemCountsAreSavedAndRestored() throws IOException {
        readItems();
        GameDataCache.changeItemCount(1, 3);
        GameDataCache.changeItemCount(2, 4);
        GameDataCache.writeItemCounts(out, false);
        DataInputStream saved = written();
        GameDataCache.changeItemCount(1, -3);
        GameDataCache.readItemCounts(saved, false);
        assertTrue(GameDataCache.hasItemCount(1, 3));
        assertTrue(GameDataCache.hasItemCount(2, 4));
    }

    @Test
    public void fixedCountSaveKeepsTypesFromTenWithProperty2() throws IOException {
        readItems();
        GameDataCache.changeItemCount(1, 3);
        GameDataCache.changeItemCount(2, 4);
        GameDataCache.changeItemCount(3, 5);
        GameDataCache.writeItemCounts(out, true);
        GameDataCache.readItemCounts(written(), true);
        assertTrue(GameDataCache.hasItemCount(1, 3));
        assertFalse(GameDataCache.hasItemCount(2, 1));
        assertFalse(GameDataCache.hasItemCount(3, 1));
    }

    @Test
    public void countSaveForAnotherNumberOfDefinitionsIsRefusedAndCountsStay() throws IOException {
        readItems();
        GameDataCache.changeItemCount(1, 3);
        GameDataCache.writeItemCounts(out, false);
        DataInputStream saved = written();
        out.writeInt(1);
        Example.writeItemInfo(out, 2, 3, "Potion", "", 15, new short[0], new short[] { 0, 0, 1 });
        GameDataCache.readItemInfos(written());
        try { GameDataCache.readItemCounts(saved, false); fail(); } catch (RuntimeException e) { }
        assertTrue(GameDataCache.hasItemCount(1, 3));
    }

    @Test
    public void effectsLoadTheirTexturesAndRows() throws IOException {
        // Effect 1: header, frame 0, frame 1 pointing at frame 0, and an empty frame 2.
        Example.writeEffects(out, new int[][] { { 1, 0 }, { 3, 1 } }, new byte[][][] {
            { { 8, 6, 4, 5 }, { 1, 2 }, { 0 }, null }, { { 2, 2 } } });
        GameDataCache.loadEffects(written());
        assertEquals(8, GameDataCache.getEffectWidth(1));
        assertEquals(6, GameDataCache.getEffectHeight(1));
        assertEquals(2, GameDataCache.getEffectPartCount(1));
        assertEquals(5, GameDataCache.getEffectValue(1, 1));
        assertArrayEquals(new byte[] { 1, 2 }, GameDataCache.getEffectFrameData(1, 0));
        assertArrayEquals(new byte[] { 1, 2 }, GameDataCache.getEffectFrameData(1, 1));
        assertNull(GameDataCache.getEffectFrameData(1, 2));
        assertArrayEquals(new byte[] { 7 }, GameDataCache.getEffectImage(1).data);
        assertEquals(1, GameDataCache.getImage("effect_3").index);
        GameDataCache.releaseEffects();
        assertNull(GameDataCache.getImage("effect_1"));
    }

    @Test
    public void clearAllEmptiesEveryTable() throws IOException {
        readItems();
        readFlags();
        GameDataCache.changeItemCount(1, 1);
        GameDataCache.addItemEntry(entry(4, "Shield", 1));
        GameDataCache.loadImage("/images.bin", "a.png");
        GameDataCache.putSequence("intro", new Sequence());
        GameDataCache.putScript("intro", new Script());
        Example.writeEffects(out, new int[][] { { 1, 0 } }, new byte[][][] { { { 8, 6 } } });
        GameDataCache.loadEffects(written());
        GameDataCache.clearAll();
        assertNull(GameDataCache.getItemInfo(1));
        assertNull(GameDataCache.getItemInfo(4));
        assertFalse(GameDataCache.hasItemCount(1, 1));
        assertNull(GameDataCache.getImage("a.png"));
        assertNull(GameDataCache.getSequence("intro"));
        assertNull(GameDataCache.getScript("intro"));
        try { GameDataCache.isItemFlagSet(5); fail(); } catch (RuntimeException e) { }
        try { GameDataCache.getEffectWidth(1); fail(); } catch (RuntimeException e) { }
    }
}
