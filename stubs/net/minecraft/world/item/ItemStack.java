// Stand-in for Minecraft.
package net.minecraft.world.item;

// Items carry no components here, and every item stacks to 64.
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null, 0);

    private final Item item;
    private int count;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() { return item == null || count <= 0; }

    public Item getItem() { return item; }

    public int getCount() { return isEmpty() ? 0 : count; }

    public void setCount(int count) { this.count = count; }

    public void grow(int increment) { count += increment; }

    public void shrink(int decrement) { count -= decrement; }

    public int getMaxStackSize() { return 64; }

    public ItemStack copy() { return copyWithCount(count); }

    public ItemStack copyWithCount(int count) { return isEmpty() ? EMPTY : new ItemStack(item, count); }

    public ItemStack split(int amount) {
        ItemStack part = copyWithCount(Math.min(amount, getCount()));
        shrink(part.getCount());
        return part;
    }

    public static boolean isSameItemSameComponents(ItemStack stack, ItemStack other) {
        return stack.item == other.item;
    }
}
