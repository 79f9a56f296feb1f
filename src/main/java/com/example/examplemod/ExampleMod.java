/*
 * Registers the mod's two blocks, their block items, the block entity types and the importer's
 * menu type through deferred registers. Each entry is exposed as a static holder that other
 * classes resolve with get(). The constructor attaches every register to the mod event bus, so the
 * holders resolve only after the bus has run registration. The capability listener, fired
 * afterwards, lets other blocks ask each importer block entity for an item handler.
 */
package com.example.examplemod;

import com.example.examplemod.block.WirelessExporterBlock;
import com.example.examplemod.block.WirelessImporterBlock;
import com.example.examplemod.blockentity.WirelessExporterBlockEntity;
import com.example.examplemod.blockentity.WirelessImporterBlockEntity;
import com.example.examplemod.gui.WirelessImporterMenu;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

@Mod(ExampleMod.MODID)
public class ExampleMod {
    /**
     * Namespace of every entry below, so the importer is wirelessio:wireless_importer.
     * WirelessIoTest expects block.wirelessio.wireless_importer as its default display name.
     */
    public static final String MODID = "wirelessio";

    // ============ 注册表 ============

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(Registries.BLOCK, MODID);
    public static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, MODID);
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITY_TYPES = DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, MODID);
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(Registries.MENU, MODID);

    public static final DeferredHolder<Block, WirelessImporterBlock> WIRELESS_IMPORTER_BLOCK =
            BLOCKS.register("wireless_importer", () -> new WirelessImporterBlock(BlockBehaviour.Properties.of()));
    public static final DeferredHolder<Block, WirelessExporterBlock> WIRELESS_EXPORTER_BLOCK =
            BLOCKS.register("wireless_exporter", () -> new WirelessExporterBlock(BlockBehaviour.Properties.of()));

    /**
     * The supplier calls WIRELESS_IMPORTER_BLOCK.get() lazily, when the item registry is filled,
     * so the block holder must be bound by then. WirelessIoTest checks that the item holds that
     * very block instance.
     */
    public static final DeferredHolder<Item, BlockItem> WIRELESS_IMPORTER_ITEM =
            ITEMS.register("wireless_importer", () -> new BlockItem(WIRELESS_IMPORTER_BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, BlockItem> WIRELESS_EXPORTER_ITEM =
            ITEMS.register("wireless_exporter", () -> new BlockItem(WIRELESS_EXPORTER_BLOCK.get(), new Item.Properties()));

    /**
     * The type is valid only on the importer block, which lets the ticker's type check and the
     * capability below single out importer block entities.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessImporterBlockEntity>> WIRELESS_IMPORTER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("wireless_importer",
                    () -> BlockEntityType.Builder.of(WirelessImporterBlockEntity::new, WIRELESS_IMPORTER_BLOCK.get()).build(null));
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<WirelessExporterBlockEntity>> WIRELESS_EXPORTER_BLOCK_ENTITY =
            BLOCK_ENTITY_TYPES.register("wireless_exporter",
                    () -> BlockEntityType.Builder.of(WirelessExporterBlockEntity::new, WIRELESS_EXPORTER_BLOCK.get()).build(null));

    /**
     * The factory passes only a container ID and the player inventory, so it uses the menu
     * constructor without a block entity.
     */
    public static final DeferredHolder<MenuType<?>, MenuType<WirelessImporterMenu>> WIRELESS_IMPORTER_MENU =
            MENUS.register("wireless_importer", () -> new MenuType<>(WirelessImporterMenu::new, FeatureFlags.DEFAULT_FLAGS));

    public ExampleMod(IEventBus modEventBus) {
        BLOCKS.register(modEventBus);
        ITEMS.register(modEventBus);
        BLOCK_ENTITY_TYPES.register(modEventBus);
        MENUS.register(modEventBus);

        // Without this listener no capability is registered, and other blocks cannot query an
        // importer for an item handler.
        modEventBus.addListener(this::registerCapabilities);
    }

    // 导入器向相邻方块提供其网络的共享库存
    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // The side argument is ignored, so every face exposes the same handler. WirelessIoTest
        // expects it to be the object returned by getSharedInventory.
        event.registerBlockEntity(Capabilities.ItemHandler.BLOCK, WIRELESS_IMPORTER_BLOCK_ENTITY.get(),
                (importer, side) -> importer.getItemHandler());
    }
}
