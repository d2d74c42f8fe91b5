package unnamed;

/**
 * A sequence that the game registers by path; GameDataCache only stores and returns it.
 */
public class Sequence {
}
