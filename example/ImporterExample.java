/*
 * Sets up a small world and runs one wireless import. The mod is built on a fresh event bus, and a
 * chest is filled with 64 cobblestone and 20 dirt. An importer is placed against the chest's south
 * face and joined to the network of an exporter placed far away. After three server ticks, the
 * importer's stats and every non-empty network slot are printed. The network inventory is read
 * through the importer, so the exporter only has to exist and share its network ID.
 */
import com.example.examplemod.ExampleMod;
import com.example.examplemod.blockentity.WirelessExporterBlockEntity;
import com.example.examplemod.blockentity.WirelessImporterBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;

// The game's part: loads the mod, places a chest, an importer against it and an exporter, and ticks.
public class ImporterExample {
    public static void main(String[] args) {
        IEventBus modEventBus = BusBuilder.builder().build();
        new ExampleMod(modEventBus);
        // Posting this after the mod is built is what binds the importer's item-handler
        // capability, so the registry holders must already resolve by then.
        modEventBus.post(new RegisterCapabilitiesEvent());
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = server.overworld();

        BlockPos chestPos = new BlockPos(0, 64, 0);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        ChestBlockEntity chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        chest.items.insertItem(0, new ItemStack(Items.COBBLESTONE, 64), false);
        chest.items.insertItem(1, new ItemStack(Items.DIRT, 20), false);

        BlockPos importerPos = chestPos.relative(Direction.SOUTH);
        // The context looks north, so getStateForPlacement turns the importer to face south, and
        // the chest lies behind it.
        level.setBlock(importerPos, ExampleMod.WIRELESS_IMPORTER_BLOCK.get()
                .getStateForPlacement(new BlockPlaceContext(level, importerPos, Direction.NORTH)), 3);
        BlockPos exporterPos = new BlockPos(10, 64, 10);
        level.setBlock(exporterPos, ExampleMod.WIRELESS_EXPORTER_BLOCK.get().defaultBlockState(), 3);

        WirelessImporterBlockEntity importer = (WirelessImporterBlockEntity) level.getBlockEntity(importerPos);
        // Sharing the exporter's network ID is what lets the importer move anything; on its own
        // network it imports nothing.
        importer.connectToNetwork(((WirelessExporterBlockEntity) level.getBlockEntity(exporterPos)).getNetworkId());
        for (int i = 0; i < 3; i++) {
            server.tickServer(() -> true);
        }

        System.out.println(importer.getPerformanceStats());
        for (int slot = 0; slot < importer.getSharedInventory().getSlots(); slot++) {
            ItemStack stack = importer.getSharedInventory().getStackInSlot(slot);
            if (!stack.isEmpty()) {
                System.out.println("Network holds " + stack.getCount() + " " + stack.getItem());
            }
        }
    }
}
