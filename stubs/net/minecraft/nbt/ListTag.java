// Stand-in for Minecraft.
package net.minecraft.nbt;

import java.util.ArrayList;

/**
 * Tags of mixed types are accepted here; the game rejects them.
 */
public class ListTag extends ArrayList<Tag> implements Tag {
    public CompoundTag getCompound(int index) {
        return get(index) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public int[] getIntArray(int index) {
        return get(index) instanceof IntArrayTag tag ? tag.getAsIntArray() : new int[0];
    }

    @Override
    public byte getId() { return TAG_LIST; }
}
