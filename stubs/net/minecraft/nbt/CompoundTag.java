// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new HashMap<>();

    public boolean contains(String key) { return values.containsKey(key); }

    public void put(String key, Tag value) { values.put(key, value); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public void putUUID(String key, UUID value) { values.put(key, value); }

    public int getInt(String key) { return values.get(key) instanceof Integer value ? value : 0; }

    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }

    /**
     * A missing key gives null in this stub, where the game throws, and putUUID keeps the UUID
     * object itself rather than an int array.
     */
    public UUID getUUID(String key) { return (UUID) values.get(key); }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    public ListTag getList(String key, int type) {
        return values.get(key) instanceof ListTag list && (list.isEmpty() || list.get(0).getId() == type) ? list : new ListTag();
    }

    @Override
    public byte getId() { return TAG_COMPOUND; }
}
