// Stand-in for NeoForge.
package net.neoforged.neoforge.items;

import java.util.Arrays;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Stacks sit in a plain array, and insertion skips the isItemValid check that NeoForge's handler
 * makes.
 */
public class ItemStackHandler implements IItemHandler {
    protected final ItemStack[] stacks;

    public ItemStackHandler(int size) {
        stacks = new ItemStack[size];
        Arrays.fill(stacks, ItemStack.EMPTY);
    }

    @Override
    public int getSlots() { return stacks.length; }

    @Override
    public ItemStack getStackInSlot(int slot) { return stacks[slot]; }

    public void setStackInSlot(int slot, ItemStack stack) {
        stacks[slot] = stack;
        onContentsChanged(slot);
    }

    public int getSlotLimit(int slot) { return 99; }

    @Override
    public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) {
        ItemStack existing = stacks[slot];
        if (stack.isEmpty() || !existing.isEmpty() && !ItemStack.isSameItemSameComponents(stack, existing)) {
            return stack;
        }
        int moved = Math.min(stack.getCount(), Math.min(getSlotLimit(slot), stack.getMaxStackSize()) - existing.getCount());
        if (moved <= 0) {
            return stack;
        }
        if (!simulate) {
            stacks[slot] = stack.copyWithCount(existing.getCount() + moved);
            onContentsChanged(slot);
        }
        return stack.copyWithCount(stack.getCount() - moved);
    }

    @Override
    public ItemStack extractItem(int slot, int amount, boolean simulate) {
        ItemStack existing = stacks[slot];
        int moved = Math.min(amount, Math.min(existing.getCount(), existing.getMaxStackSize()));
        if (moved <= 0) {
            return ItemStack.EMPTY;
        }
        if (!simulate) {
            stacks[slot] = existing.copyWithCount(existing.getCount() - moved);
            onContentsChanged(slot);
        }
        return existing.copyWithCount(moved);
    }

    protected void onContentsChanged(int slot) {}

    /**
     * Saves only item id and count, without components or a Size entry, unlike NeoForge's full
     * stack encoding.
     */
    public CompoundTag serializeNBT(HolderLookup.Provider provider) {
        ListTag items = new ListTag();
        for (int slot = 0; slot < stacks.length; slot++) {
            if (!stacks[slot].isEmpty()) {
                CompoundTag item = new CompoundTag();
                item.putInt("Slot", slot);
                item.putInt("id", Item.getId(stacks[slot].getItem()));
                item.putInt("count", stacks[slot].getCount());
                items.add(item);
            }
        }
        CompoundTag nbt = new CompoundTag();
        nbt.put("Items", items);
        return nbt;
    }

    /**
     * Reads no Size and never calls onLoad afterwards, both of which NeoForge does.
     */
    public void deserializeNBT(HolderLookup.Provider provider, CompoundTag nbt) {
        Arrays.fill(stacks, ItemStack.EMPTY);
        ListTag items = nbt.getList("Items", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            stacks[item.getInt("Slot")] = new ItemStack(Item.byId(item.getInt("id")), item.getInt("count"));
        }
    }
}
