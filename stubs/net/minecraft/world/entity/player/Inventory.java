// Stand-in for Minecraft.
package net.minecraft.world.entity.player;

import java.util.Arrays;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /**
     * Only the 36 main slots exist here, with no armor or offhand slots.
     */
    private final ItemStack[] items = new ItemStack[36];

    public Inventory(Player player) { Arrays.fill(items, ItemStack.EMPTY); }

    @Override
    public ItemStack getItem(int slot) { return items[slot]; }

    @Override
    public void setItem(int slot, ItemStack stack) { items[slot] = stack; }

    @Override
    public void setChanged() {}
}
