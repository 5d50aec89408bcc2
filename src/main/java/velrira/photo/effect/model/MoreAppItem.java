package velrira.photo.effect.model;

/**
 * One entry of the start screen's more-apps list: a title and a drawable resource for its icon.
 */
public class MoreAppItem {
    private final String title;
    private final int icon;

    public MoreAppItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public Integer getIcon() {
        return icon;
    }
}
