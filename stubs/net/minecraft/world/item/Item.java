// Stand-in for Minecraft.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;

public class Item {
    private static final List<Item> BY_ID = new ArrayList<>();
    String name;

    public Item(Item.Properties properties) { BY_ID.add(this); }

    public static int getId(Item item) { return BY_ID.indexOf(item); }

    /**
     * An out-of-range id throws here; the game falls back to air.
     */
    public static Item byId(int id) { return BY_ID.get(id); }

    @Override
    public String toString() { return "minecraft:" + name; }

    public static class Properties {}
}
