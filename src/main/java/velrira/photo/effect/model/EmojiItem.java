package velrira.photo.effect.model;

/**
 * One emoji of a pack; path is relative to the assets folder, such as "emoji1/smile_1.png".
 */
public class EmojiItem {
    public String path;
}
