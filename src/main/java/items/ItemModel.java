package items;

/**
 * One action item: its title, its icon and colour resources, and the value its click reports.
 */
public final class ItemModel {
    private final String title;
    private final int iconRes;
    private final int colorRes;
    private final ItemClick click;

    public ItemModel(String title, int iconRes, int colorRes, ItemClick click) {
        this.title = title;
        this.iconRes = iconRes;
        this.colorRes = colorRes;
        this.click = click;
    }

    public String getTitle() {
        return title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColorRes() {
        return colorRes;
    }

    public ItemClick getClick() {
        return click;
    }

    /**
     * The value a click on an item reports, such as an enum of the item kinds.
     */
    public interface ItemClick {
    }
}
