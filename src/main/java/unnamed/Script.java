package unnamed;

/**
 * A script that the game registers by path; GameDataCache only stores and returns it.
 */
public class Script {
}
