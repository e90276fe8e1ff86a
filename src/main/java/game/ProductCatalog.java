/*
 * Supplies the store catalogue. listItems builds a single "fs.fullgame" entry on first call and
 * returns the same array afterwards. createItem supplies blank entries, and onCountChanged copies
 * a count into the entry's version field.
 */
package game;

import app.ads.overlay.ItemStore2;
import app.ads.overlay.StoreItem;

public final class ProductCatalog extends ItemStore2 {

    private StoreItem[] products;

    public ProductCatalog() {
        this.products = null;
    }

    @Override
    protected final StoreItem[] listItems() {
        // Built only once, so later calls share the same item.
        if (this.products == null) {
            StoreItem[] items = new StoreItem[1];
            items[0] = new RecordEntry(this, 2, "fs.fullgame", "Remove Ads + Play Offline", "End of trial - Get the Full Game||**Special Offer**|- 360 unique levels|- 100% Advertisement FREE|- Play Offline|- Free Updates with new levels|", 1, 1, 0, "1", "unlock");
            this.products = items;
        }

        return this.products;
    }

    @Override
    protected final StoreItem createItem() {
        return new RecordEntry(this);
    }

    @Override
    protected final void onCountChanged(StoreItem productItem, int count) {
        ((RecordEntry) productItem).version = count;
    }
}
