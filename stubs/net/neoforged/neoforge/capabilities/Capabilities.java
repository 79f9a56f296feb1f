// Stand-in for NeoForge.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.neoforged.neoforge.items.IItemHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Only block item handling, unlike NeoForge.
 */
public final class Capabilities {
    public static final class ItemHandler {
        public static final BlockCapability<IItemHandler, @Nullable Direction> BLOCK = new BlockCapability<>();
    }
}
