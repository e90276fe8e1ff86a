/*
 * Keeps one shared instance of each store service and ties them to global flags. syncSettings
 * loads the item registry and the counter, then marks available features with "*" globals and
 * turns ads off when the registry's item list holds an index-4 entry. handleTransaction records an
 * item by raising its stored count up to its limit or appending it, then saves; index-3 items add
 * to the counter instead. getHandler maps a command name to the renderer that serves it.
 */
package app.ads.overlay;

import app.ads.net.StoreConnection;
import game.ProductCatalog;

public final class LicenseCommerce {
    /**
     * Static instances shared by every LicenseCommerce object and by the static helpers below.
     */
    private static AchievementStore achievementStore = new AchievementStore();
    private static ItemStore itemStore = new ItemStore();
    private static PurchaseScreen serviceHandler = new PurchaseScreen();
    private static ProductCatalog itemRegistry = new ProductCatalog();
    private static ViewCounter scoreSubmitter = new ViewCounter();

    protected static void initServices() {
        ;
    }

    protected final void syncSettings() {
        if (("sys.lc.lb".compareTo("pharo.lc.lb") == 0 ? 1 : ("sys.lc.lb".compareTo("pharo.lc.submitscore") == 0 ? 1 : 0)) != 0) {
            AppContext.setGlobal("sys.lc.lb", "*");
        }

        // The iap and vc flags are set on every call; vg is set only when the registry loads from
        // its key.
        AppContext.setGlobal("sys.lc.iap", "*");
        if (itemRegistry.loadFromKey("sys.lc.vg")) {
            AppContext.setGlobal("sys.lc.vg", "*");
        }

        scoreSubmitter.loadCount();
        AppContext.setGlobal("sys.lc.vc", "*");
        String key = "sys.lc.vg";
        int enabled = 0;
        // Read back from the globals, so a value left by an earlier call also enables the block
        // below.
        if (AppContext.getGlobal(key, "").length() > 0) {
            enabled = 1;
        }

        if (enabled != 0) {
            StoreItem[] items;
            // Each registry item publishes the flag for its index 3 to 6; other indices set
            // nothing, and entries are not null-checked.
            if ((items = itemRegistry.getItems()) != null) {
                for(int i = 0; i < items.length; ++i) {
                    if (items[i].getIndex() == 3) {
                        AppContext.setGlobal("sys.lc.vg.currency", "*");
                    } else if (items[i].getIndex() == 4) {
                        AppContext.setGlobal("sys.lc.vg.noads", "*");
                    } else if (items[i].getIndex() == 5) {
                        AppContext.setGlobal("sys.lc.vg.submitscore", "*");
                    } else if (items[i].getIndex() == 6) {
                        AppContext.setGlobal("sys.lc.vgchallenges", "*");
                    }
                }
            }

            StoreItem[] owned;
            // getAllItems reads the registry's items vector, a different source from getItems
            // above; an index-4 entry there switches ads off.
            if ((owned = getAllItems()) != null) {
                for(int i = 0; i < owned.length; ++i) {
                    if (owned[i].getIndex() == 4) {
                        AppContext.setGlobal("sys.adsoff", "true");
                        AppContext.setGlobal("sys.adson", "");
                    }
                }
            }
        }

    }

    protected static void initHandlers() {
        AchievementStore achievements = achievementStore;
        PurchaseScreen purchases = serviceHandler;
        ItemStore items = itemStore;
        ProductCatalog catalog = itemRegistry;
        ViewCounter counter = scoreSubmitter;
    }

    public final StoreItem findItem(String key) {
        StoreItem[] items;
        return findByName(items = itemRegistry.getItems(), key);
    }

    /**
     * Never returns null; an empty vector gives an empty array.
     */
    private static StoreItem[] getAllItems() {
        ItemStore2 list;
        StoreItem[] items = new StoreItem[(list = itemRegistry).items.size()];

        for(int i = 0; i < items.length; ++i) {
            items[i] = (StoreItem)list.items.elementAt(i);
        }

        return items;
    }

    public final StoreItem findItemByName(String key) {
        StoreItem[] items;
        return findByName(items = getAllItems(), key);
    }

    /**
     * Exact, case-sensitive key match returning the first hit; null entries and null keys are
     * skipped, but a null key argument makes compareTo throw.
     */
    private static StoreItem findByName(StoreItem[] items, String key) {
        if (items != null) {
            for(int i = 0; i < items.length; ++i) {
                StoreItem item;
                String itemKey;
                if ((item = items[i]) != null && (itemKey = item.getKey()) != null && itemKey.compareTo(key) == 0) {
                    return item;
                }
            }
        }

        return null;
    }

    protected final void handleTransaction(int event, StoreItem item) {
        if (item != null) {
            // Indices 4, 1 and 2 are stored items; index 3 only feeds the counter and any other
            // index is ignored.
            if (item.getIndex() == 4 || item.getIndex() == 1 || item.getIndex() == 2) {
                if (this.findItemByName(item.getKey()) != null) {
                    int count = item.getCount();
                    StoreItem owned;
                    if ((owned = this.findItemByName(item.getKey())) != null) {
                        // Example: limit 10, stored count 7 and incoming count 5 give room 3, so
                        // the count rises by 3 to reach the limit.
                        int room = owned.getLimit() - owned.getCount();
                        if (count <= room) {
                            itemRegistry.adjustCount(item, count);
                        } else {
                            itemRegistry.adjustCount(item, room);
                        }
                    }
                } else {
                    // A new key is appended to the items vector, and an index-4 item also switches
                    // ads off at once.
                    ItemStore2 list = itemRegistry;
                    StoreItem copy = item.copy();
                    list.items.addElement(copy);
                    if (item.getIndex() == 4) {
                        AppContext.setGlobal("sys.adsoff", "true");
                        AppContext.setGlobal("sys.adson", "");
                    }
                }

                // Saved after either path so each stored item is persisted.
                itemRegistry.saveItems();
                return;
            }

            int amount;
            // getKind supplies the amount; zero or negative amounts are dropped.
            if (item.getIndex() == 3 && (amount = item.getKind()) > 0) {
                scoreSubmitter.addCount(amount);
            }
        }

    }

    /**
     * A null name throws; lb and submitscore share the achievement handler, start returns the
     * shared itemStore, and iap builds a new PurchaseScreen rather than reusing serviceHandler.
     */
    protected static AdRenderer getHandler(String name) {
        if (name.compareTo("pharo.lc.lb") == 0) {
            return achievementStore.createHandler(name);
        } else if (name.compareTo("pharo.lc.submitscore") == 0) {
            return achievementStore.createHandler(name);
        } else if (name.compareTo("pharo.lc.start") == 0) {
            return itemStore;
        } else {
            return (AdRenderer)(name.compareTo("pharo.lc.iap") == 0 ? new PurchaseScreen() : null);
        }
    }

    protected static StoreConnection getStore(String name) {
        if (achievementStore != null) {
            return null;
        }
        return null;
    }
}
