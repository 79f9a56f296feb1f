/*
 * Keeps, for each string key, the set of items placed in an importer's filter slots, and answers
 * whether a stack may pass. The set is rebuilt from the given handlers once it is a second old.
 * Filter edits therefore take effect within a second unless forceUpdate is called directly.
 */
package com.example.examplemod.inventory;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.IItemHandler;

/**
 * 过滤器缓存 - 按importer位置保存过滤物品集合
 */
public class FilterCache {
    private static final long CACHE_DURATION = 1000; // 1秒缓存时间

    private static final Map<String, FilterCache> FILTER_CACHES = new ConcurrentHashMap<>();

    /**
     * forceUpdate swaps the whole set, so readers see either the old set or the complete new one.
     */
    private volatile Set<Item> filterItems = Set.of();
    /**
     * Starting at zero makes the first isItemAllowed call rebuild the set.
     */
    private volatile long lastUpdate = 0;

    public static FilterCache getFilterCache(String key) {
        return FILTER_CACHES.computeIfAbsent(key, k -> new FilterCache());
    }

    public static void removeFilterCache(String key) {
        FILTER_CACHES.remove(key);
    }

    public boolean isCacheValid() {
        // Example: after an update at t = 5000 ms, the cache is valid through 5999 ms and expired
        // from 6000 ms.
        return System.currentTimeMillis() - lastUpdate < CACHE_DURATION;
    }

    /** 从过滤槽重建过滤物品集合 */
    public void forceUpdate(IItemHandler[] handlers) {
        Set<Item> items = ConcurrentHashMap.newKeySet();
        for (IItemHandler handler : handlers) {
            for (int slot = 0; slot < handler.getSlots(); slot++) {
                ItemStack stack = handler.getStackInSlot(slot);
                if (!stack.isEmpty()) {
                    items.add(stack.getItem());
                }
            }
        }
        filterItems = items;
        lastUpdate = System.currentTimeMillis();
    }

    /** 没有过滤物品时全部允许 */
    public boolean isItemAllowed(ItemStack stack, IItemHandler[] handlers) {
        if (!isCacheValid()) {
            forceUpdate(handlers);
        }
        return filterItems.isEmpty() || filterItems.contains(stack.getItem());
    }

    public String getCacheStats() {
        return filterItems.size() + " filter items, " + (isCacheValid() ? "valid" : "expired");
    }
}
