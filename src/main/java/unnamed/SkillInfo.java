package unnamed;

/**
 * One skill as readSkills reads it: a name, one int array and three short arrays, named as the
 * reader names them.
 */
public final class SkillInfo {

    public String name;

    public int[] lv;

    public short[] mt;

    public short[] on;

    public short[] ex;

    public SkillInfo(String name, int[] lv, short[] mt, short[] on, short[] ex) {
        this.name = name;
        this.lv = lv;
        this.mt = mt;
        this.on = on;
        this.ex = ex;
    }
}
