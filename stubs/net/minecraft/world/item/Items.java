// Stand-in for Minecraft.
package net.minecraft.world.item;

public class Items {
    public static final Item COBBLESTONE = registerItem("cobblestone", new Item(new Item.Properties()));
    public static final Item DIRT = registerItem("dirt", new Item(new Item.Properties()));

    /**
     * Stores the key; registers nothing, unlike the game.
     */
    public static Item registerItem(String key, Item item) {
        item.name = key;
        return item;
    }
}
