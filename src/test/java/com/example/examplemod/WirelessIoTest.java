/*
 * Tests the mod end to end on a small server. JUnit builds a new instance per test, and each
 * instance gets its own server, whose average tick time the test controls. Each instance also gets
 * chest and importer positions 100 blocks further along x. Helpers place blocks the way the game
 * would, tick the server and count items. The job tests cover importing, throttling, filtering,
 * switching networks and saving, and the rule tests check FilterCache and
 * SimpleWirelessNetworkManager directly.
 */
package com.example.examplemod;

import static net.minecraft.world.item.Items.COBBLESTONE;
import static net.minecraft.world.item.Items.DIRT;
import static org.junit.jupiter.api.Assertions.*;

import com.example.examplemod.blockentity.WirelessExporterBlockEntity;
import com.example.examplemod.blockentity.WirelessImporterBlockEntity;
import com.example.examplemod.gui.WirelessImporterMenu;
import com.example.examplemod.inventory.FilterCache;
import com.example.examplemod.network.SimpleWirelessNetworkManager;
import com.example.examplemod.util.PerformanceManager;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class WirelessIoTest {
    /**
     * Static, so it carries over between test instances; each instance adds 100 when chestPos is
     * set.
     */
    private static int nextX;

    /**
     * Returned by the overridden getAverageTickTimeNanos. It is zero unless a test sets it, so by
     * default the server never counts as busy.
     */
    private long averageTickNanos;
    private final MinecraftServer server = new MinecraftServer() {
        @Override
        public long getAverageTickTimeNanos() {
            return averageTickNanos;
        }
    };
    private final ServerLevel level = server.overworld();
    // Filter caches are keyed by position, so each test builds at positions of its own.
    private final BlockPos chestPos = new BlockPos(nextX += 100, 64, 0);
    private final BlockPos importerPos = chestPos.relative(Direction.SOUTH);

    /**
     * Runs once for the class, so registration and the capability event happen a single time
     * before any test.
     */
    @BeforeAll
    static void loadMod() {
        IEventBus modEventBus = BusBuilder.builder().build();
        new ExampleMod(modEventBus);
        modEventBus.post(new RegisterCapabilitiesEvent());
    }

    // ============ the game's part ============

    private ChestBlockEntity chest(ItemStack... stacks) {
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        var chest = (ChestBlockEntity) level.getBlockEntity(chestPos);
        for (int slot = 0; slot < stacks.length; slot++) {
            chest.items.insertItem(slot, stacks[slot], false);
        }
        return chest;
    }

    // Placed looking north, so the chest to the north is behind it.
    private WirelessImporterBlockEntity importer(BlockPos pos) {
        level.setBlock(pos, ExampleMod.WIRELESS_IMPORTER_BLOCK.get()
                .getStateForPlacement(new BlockPlaceContext(level, pos, Direction.NORTH)), 3);
        return (WirelessImporterBlockEntity) level.getBlockEntity(pos);
    }

    private WirelessExporterBlockEntity exporter() {
        // The exporter sits on top of the chest, away from the importer's back face.
        level.setBlock(chestPos.relative(Direction.UP), ExampleMod.WIRELESS_EXPORTER_BLOCK.get().defaultBlockState(), 3);
        return (WirelessExporterBlockEntity) level.getBlockEntity(chestPos.relative(Direction.UP));
    }

    private WirelessImporterBlockEntity importerOnExporterNetwork() {
        var importer = importer(importerPos);
        importer.connectToNetwork(exporter().getNetworkId());
        return importer;
    }

    private void tick() {
        server.tickServer(() -> true);
    }

    private static int count(IItemHandler handler, Item item) {
        int count = 0;
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack stack = handler.getStackInSlot(slot);
            count += stack.getItem() == item ? stack.getCount() : 0;
        }
        return count;
    }

    private static String printed(Runnable action) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Captures everything printed while the action runs, then restores the previous stream.
        System.setOut(new PrintStream(buffer));
        action.run();
        System.setOut(out);
        return buffer.toString();
    }

    // ============ jobs ============

    @Test
    void loadedModOffersTheNetworkInventory() {
        assertSame(ExampleMod.WIRELESS_IMPORTER_BLOCK.get(), ExampleMod.WIRELESS_IMPORTER_ITEM.get().getBlock());
        var importer = importer(importerPos);
        assertNotNull(importer.getSharedInventory());
        // The capability at the importer's position must be the network inventory object itself.
        assertSame(importer.getSharedInventory(), level.getCapability(Capabilities.ItemHandler.BLOCK, importerPos, null, null, null));
    }

    @Test
    void placedBlocksGetIdsAndNetworks() {
        var first = importer(importerPos);
        var second = importer(importerPos.relative(Direction.EAST));
        var exporter = exporter();
        // Friendly IDs count per server and per kind: two importers get IMP-001 and IMP-002, while
        // the first exporter still gets EXP-001.
        assertEquals("IMP-001", first.getFriendlyId());
        assertEquals("IMP-002", second.getFriendlyId());
        assertEquals("EXP-001", exporter.getFriendlyId());
        // Each new importer starts on a network of its own, so that network counts one block.
        assertTrue(first.getSharedInventory().getNetworkStats().contains(" 1 blocks"));

        var loaded = new WirelessExporterBlockEntity(exporter.getBlockPos(), null);
        // A save and reload into a fresh entity must restore the saved IDs rather than draw new
        // ones.
        loaded.loadWithComponents(exporter.saveWithoutMetadata(null), null);
        assertEquals("EXP-001", loaded.getFriendlyId());
        assertEquals(exporter.getNetworkId(), loaded.getNetworkId());
    }

    @Test
    void importsFromTheChestBehindWhileAnExporterSharesTheNetwork() {
        var chest = chest(new ItemStack(COBBLESTONE, 64), new ItemStack(COBBLESTONE, 36), new ItemStack(DIRT, 30));
        var importer = importer(importerPos);
        tick();
        // With no exporter on its network, the importer leaves all 64 + 36 = 100 cobblestone in
        // place.
        assertEquals(100, count(chest.items, COBBLESTONE), "no exporter on its network");

        var exporter = exporter();
        importer.connectToNetwork(exporter.getNetworkId());
        // One tick moves all 130 items, within the 1024-item budget of a server that is not busy.
        tick();
        assertEquals(100, count(importer.getSharedInventory(), COBBLESTONE));
        assertEquals(30, count(importer.getSharedInventory(), DIRT));
        assertEquals(0, count(chest.items, COBBLESTONE) + count(chest.items, DIRT));

        var stats = importer.getPerformanceStats();
        assertTrue(stats.startsWith("Importer IMP-001:\n- Network: " + importer.getNetworkId().toString().substring(0, 8)));
        assertTrue(stats.contains("- Filter Cache: 0 filter items"));
        assertTrue(stats.contains("- " + importer.getSharedInventory().getNetworkStats() + "\n"));
        assertTrue(stats.endsWith("- " + PerformanceManager.getInstance().getPerformanceStats()));

        // Breaking the exporter unregisters it, so the importer stops even though its network ID
        // is unchanged.
        level.removeBlock(exporter.getBlockPos(), false);
        chest.items.insertItem(0, new ItemStack(DIRT, 5), false);
        tick();
        assertEquals(5, count(chest.items, DIRT), "exporter broken");

        level.removeBlock(importerPos, false);
        // This handler refuses insertion, so only setStackInSlot can stock it.
        chest.items = new ItemStackHandler(1) { // extract only, like a machine output
            @Override
            public ItemStack insertItem(int slot, ItemStack stack, boolean simulate) { return stack; }
        };
        chest.items.setStackInSlot(0, new ItemStack(DIRT, 5));
        var full = importerOnExporterNetwork().getSharedInventory();
        // Fills all 1000 network slots with 64-stacks, leaving no room for the 5 dirt.
        for (int slot = 0; slot < 1000; slot++) full.insertItem(slot, new ItemStack(COBBLESTONE, 64), false);
        tick();
        assertEquals(5, count(chest.items, DIRT), "network full");
    }

    @Test
    void overloadSkipsTheTickAndABusyServerHalvesTheBudget() {
        chest(java.util.Collections.nCopies(27, new ItemStack(COBBLESTONE, 64)).toArray(ItemStack[]::new));
        var network = importerOnExporterNetwork().getSharedInventory();
        // 60 ms is above the 50 ms overload mark, so the tick imports nothing.
        averageTickNanos = 60_000_000L;
        tick();
        assertEquals(0, count(network, COBBLESTONE));
        // 45 ms is busy but not overloaded, so the budget halves to 512 of the 27 x 64 = 1728
        // cobblestone.
        averageTickNanos = 45_000_000L;
        tick();
        assertEquals(512, count(network, COBBLESTONE));
        // Back at the full budget, another 1024 arrive for 1536 in total, leaving 192 in the
        // chest.
        averageTickNanos = 0;
        tick();
        assertEquals(512 + 1024, count(network, COBBLESTONE));
    }

    @Test
    void filterMenuLimitsWhatIsImported() {
        var chest = chest(new ItemStack(COBBLESTONE, 10), new ItemStack(DIRT, 10));
        var importer = importerOnExporterNetwork();
        var player = new Player();
        player.getInventory().setItem(0, new ItemStack(DIRT, 1));
        // Using the block with an empty hand opens the importer's menu for this player.
        level.getBlockState(importerPos).useWithoutItem(level, player, new BlockHitResult(new Vec3(0, 0, 0), Direction.UP, importerPos, false));
        WirelessImporterMenu menu = assertInstanceOf(WirelessImporterMenu.class, player.containerMenu);
        // 250 filter slots plus 36 player slots.
        assertEquals(286, menu.slots.size());

        // Index 277 maps to inventory slot (27 + 9) % 36 = 0, and its single dirt moves to filter
        // slot 0.
        menu.quickMoveStack(player, 250 + 27); // the first hotbar slot
        assertEquals(DIRT, importer.getFilterInventory().getStackInSlot(0).getItem());
        // This position's filter cache has never been filled, so it rebuilds now and lets only
        // dirt through: 10 dirt arrive and 10 cobblestone stay.
        tick();
        assertEquals(10, count(importer.getSharedInventory(), DIRT));
        assertEquals(10, count(chest.items, COBBLESTONE));

        // The filter stack returns to the player range from its end, at index 285, which is hotbar
        // slot 8.
        menu.quickMoveStack(player, 0);
        assertEquals(DIRT, player.getInventory().getItem(8).getItem());
    }

    @Test
    void switchingNetworksLeavesTheItemsBehind() {
        chest(new ItemStack(DIRT, 30));
        var importer = importerOnExporterNetwork();
        tick();
        var old = importer.getSharedInventory();
        var oldId = importer.getNetworkId();

        assertEquals(importer.createIndependentNetwork(), importer.getNetworkId());
        assertNotSame(old, importer.getSharedInventory());
        // The old network keeps the 30 dirt and still counts the exporter, while the new network
        // counts only the importer.
        assertTrue(old.getNetworkStats().endsWith(" 1 blocks, 1/1000 slots, 30 items"));
        assertTrue(importer.getSharedInventory().getNetworkStats().endsWith(" 1 blocks, 0/1000 slots, 0 items"));
        importer.connectToNetwork(oldId);
        // Reconnecting by ID finds the existing inventory instead of making a new one.
        assertSame(old, importer.getSharedInventory());
    }

    @Test
    void savedImporterKeepsItsDataAndBreakingKeepsTheItems() {
        chest(new ItemStack(DIRT, 30));
        var importer = importerOnExporterNetwork();
        assertEquals("block.wirelessio.wireless_importer", importer.getDisplayName().getString());
        importer.setCustomName("Ore intake");
        importer.getFilterInventory().setStackInSlot(3, new ItemStack(DIRT, 1));
        tick();

        var loaded = new WirelessImporterBlockEntity(importerPos, null);
        // NBT round trip: the ID, friendly ID, custom name, network and filter slot 3 must
        // survive, and the network must resolve to the same live inventory.
        loaded.loadWithComponents(importer.saveWithoutMetadata(null), null);
        assertEquals(importer.getImporterId(), loaded.getImporterId());
        assertEquals("IMP-001", loaded.getFriendlyId());
        assertEquals("Ore intake", loaded.getDisplayName().getString());
        assertSame(importer.getSharedInventory(), loaded.getSharedInventory());
        assertEquals(DIRT, loaded.getFilterInventory().getStackInSlot(3).getItem());

        var network = importer.getSharedInventory();
        var cache = FilterCache.getFilterCache(importerPos.toShortString());
        // Breaking the block prints a notice instead of dropping the network's 30 dirt. The
        // exporter stays the one connected block, and this position's filter cache is discarded,
        // so a new lookup makes a fresh one.
        assertTrue(printed(() -> level.removeBlock(importerPos, false)).contains("items remain in shared network inventory"));
        assertTrue(network.getNetworkStats().endsWith(" 1 blocks, 1/1000 slots, 30 items"));
        assertNotSame(cache, FilterCache.getFilterCache(importerPos.toShortString()));
    }

    // ============ rules ============

    @Test
    void filterCacheAllowsAllWithoutFilterItemsAndFollowsARefresh() {
        var cache = FilterCache.getFilterCache("filter rule");
        var filter = new ItemStackHandler(2);
        IItemHandler[] handlers = {filter};
        // The first call finds the cache expired and rebuilds from two empty slots. With no filter
        // items, it allows anything.
        assertTrue(cache.isItemAllowed(new ItemStack(COBBLESTONE, 1), handlers));
        filter.setStackInSlot(1, new ItemStack(DIRT, 1));
        // The cache is still inside its one-second window, so the dirt filter is seen only after
        // an explicit forceUpdate.
        cache.forceUpdate(handlers);
        assertTrue(cache.isItemAllowed(new ItemStack(DIRT, 1), handlers));
        assertFalse(cache.isItemAllowed(new ItemStack(COBBLESTONE, 1), handlers));
    }

    @Test
    void managerAddsCountsRemovesAndPrintsConnections() {
        // A plain instance with no server is enough for the connection bookkeeping.
        var manager = new SimpleWirelessNetworkManager();
        var importer = UUID.randomUUID();
        var first = UUID.randomUUID();
        var second = UUID.randomUUID();
        manager.addConnection(importer, first);
        manager.addConnection(importer, second);
        assertTrue(manager.hasConnection(importer, second));
        // Connections count per importer and exporter pair, so one importer with two exporters
        // makes 2.
        assertEquals(2, manager.getTotalConnectionCount());
        var out = printed(manager::printConnections);
        assertTrue(out.contains(importer.toString()) && out.contains(first.toString()) && out.contains(second.toString()));

        manager.removeConnection(importer, first);
        manager.removeConnection(importer, second);
        assertFalse(manager.hasConnection(importer, second));
        assertEquals(0, manager.getTotalConnectionCount());
    }

    @Test
    void managerSaveAndLoadKeepConnectionsAndCounters() {
        var manager = SimpleWirelessNetworkManager.get(server);
        var importer = UUID.randomUUID();
        var exporter = UUID.randomUUID();
        manager.addConnection(importer, exporter);
        // Drawing one friendly ID of each kind advances both counters, which the save must carry.
        manager.getNextImporterFriendlyId();
        manager.getNextExporterFriendlyId();

        var tag = manager.save(new CompoundTag(), null);
        // Appends a three-int array to the first connection's exporters list, where tag type 10 is
        // compound and 11 is int array. It is not a four-int UUID, and the count below shows that
        // loading must skip it.
        tag.getList("connections", 10).getCompound(0).getList("exporters", 11).add(new IntArrayTag(new int[] {1, 2, 3}));
        var loaded = SimpleWirelessNetworkManager.load(tag, null);
        assertEquals(1, loaded.getTotalConnectionCount());
        assertTrue(loaded.hasConnection(importer, exporter));
        // Counters resume after the saved ones, while an empty tag starts again at IMP-001.
        assertEquals("IMP-002", loaded.getNextImporterFriendlyId());
        assertEquals("EXP-002", loaded.getNextExporterFriendlyId());
        assertEquals("IMP-001", SimpleWirelessNetworkManager.load(new CompoundTag(), null).getNextImporterFriendlyId());
    }
}
