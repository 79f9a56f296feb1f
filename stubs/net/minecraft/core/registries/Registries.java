// Stand-in for Minecraft.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * Keys here hold a bare name, without the game's minecraft namespace.
 */
public class Registries {
    public static final ResourceKey<Registry<Block>> BLOCK = new ResourceKey<>("block");
    public static final ResourceKey<Registry<Item>> ITEM = new ResourceKey<>("item");
    public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPE = new ResourceKey<>("block_entity_type");
    public static final ResourceKey<Registry<MenuType<?>>> MENU = new ResourceKey<>("menu");
}
