/*
 * Holds one 1000-slot item inventory per network ID in a static map, plus a static map from block
 * IDs to their network. Blocks create networks, look up inventories by ID, and connect or
 * disconnect themselves. Disconnecting only drops the block's mapping, so the inventory and its
 * items stay. Any content change raises a dirty flag that callers read and clear.
 */
package com.example.examplemod.inventory;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;

/**
 * 网络共享库存 - 每个网络一个，所有连接的方块共用
 */
public class SharedNetworkInventory extends ItemStackHandler {
    private static final int NETWORK_SLOTS = 1000;

    // 网络ID -> 共享库存
    private static final Map<UUID, SharedNetworkInventory> NETWORK_INVENTORIES = new ConcurrentHashMap<>();
    // 方块ID -> 网络ID
    private static final Map<UUID, UUID> BLOCK_NETWORKS = new ConcurrentHashMap<>();

    private final UUID networkId;
    private volatile boolean dirty = false;

    /**
     * Private, so inventories come only from getOrCreateNetworkInventory, with at most one per
     * network ID.
     */
    private SharedNetworkInventory(UUID networkId) {
        super(NETWORK_SLOTS);
        this.networkId = networkId;
    }

    // ============ 网络管理 ============

    public static UUID createNewNetwork() {
        UUID networkId = UUID.randomUUID();
        // Created at once, so the new network's inventory exists before any block connects.
        getOrCreateNetworkInventory(networkId);
        return networkId;
    }

    public static SharedNetworkInventory getOrCreateNetworkInventory(UUID networkId) {
        return NETWORK_INVENTORIES.computeIfAbsent(networkId, SharedNetworkInventory::new);
    }

    public static void connectBlockToNetwork(UUID blockId, UUID networkId) {
        // A block has one network at a time; connecting again overwrites its previous entry.
        BLOCK_NETWORKS.put(blockId, networkId);
    }

    /** 离开网络，物品留在网络库存中 */
    public static void disconnectBlock(UUID blockId) {
        BLOCK_NETWORKS.remove(blockId);
    }

    // ============ 脏标志 ============

    @Override
    protected void onContentsChanged(int slot) {
        dirty = true;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void clearDirty() {
        dirty = false;
    }

    // ============ 统计 ============

    public String getNetworkStats() {
        // Scans every block mapping for ones pointing to this network.
        long blocks = BLOCK_NETWORKS.values().stream().filter(networkId::equals).count();
        int usedSlots = 0;
        long items = 0;
        for (int slot = 0; slot < getSlots(); slot++) {
            ItemStack stack = getStackInSlot(slot);
            if (!stack.isEmpty()) {
                usedSlots++;
                items += stack.getCount();
            }
        }
        // Example: a network with one block and a single 30-item stack ends in " 1 blocks, 1/1000
        // slots, 30 items". The prefix is the first eight characters of the network UUID.
        return "Network " + networkId.toString().substring(0, 8) + ": " + blocks + " blocks, "
                + usedSlots + "/" + getSlots() + " slots, " + items + " items";
    }
}
