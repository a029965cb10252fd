/*
 * Holds one suggestion entry: an integer id, a plain name, a display name, an arbitrary payload
 * and a deletable flag, each with a getter and setter. toString returns the display name.
 * IconListRenderer uses that as a row's label text and reads isDeletable to grey out its delete
 * icon.
 */
package brivomex.swingutils.autosuggesters;

public class AutosuggesterItem {
    public static final int TYPE_PLAIN = 1;
    public static final int TYPE_SPECIAL = 2;

    /**
     * Package-private, so classes in this package can read the fields directly as well as through
     * the accessors.
     */
    int itemId;
    String itemName = "";
    String formattedItemName = "";
    Object payload;
    boolean deletable = false;

    /**
     * Items built with this constructor are never deletable unless setDeletable is called later.
     */
    public AutosuggesterItem(int id, String itemName, String formattedItemName, Object obj) {
        this.itemId = id;
        this.itemName = itemName;
        this.formattedItemName = formattedItemName;
        this.payload = obj;
    }

    public AutosuggesterItem(int id, String itemName, String formattedItemName, Object obj, boolean isDeletable) {
        this.itemId = id;
        this.itemName = itemName;
        this.formattedItemName = formattedItemName;
        this.deletable = isDeletable;
        this.payload = obj;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public int getId() {
        return itemId;
    }

    public void setId(int id) {
        this.itemId = id;
    }

    public Object getObj() {
        return payload;
    }

    public void setObj(Object obj) {
        this.payload = obj;
    }

    public String getFormattedItemName() {
        return formattedItemName;
    }

    public void setFormattedItemName(String formattedItemName) {
        this.formattedItemName = formattedItemName;
    }

    public boolean isDeletable() {
        return deletable;
    }

    public void setDeletable(boolean isDeletable) {
        this.deletable = isDeletable;
    }
    
    /**
     * A list or combo box that shows the item by its string form displays formattedItemName, not
     * itemName.
     */
    @Override
    public String toString() {
        return formattedItemName;
    }
}
