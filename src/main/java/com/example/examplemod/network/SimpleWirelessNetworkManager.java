/*
 * Persists a many-to-many mapping from importer UUIDs to sets of exporter UUIDs, plus two counters
 * for short sequential labels, as saved data on the overworld. get returns the stored instance and
 * rebuilds it through load when there is one, and save writes the same layout back. Each mutating
 * method calls setDirty so the change is written at the next save. The map never keeps an importer
 * with an empty set, because removal drops such keys and both load and save skip them.
 */
package com.example.examplemod.network;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * ÁÆÄÂåñÁöÑÊó†Á∫øÁΩëÁªúÁÆ°ÁêÜÂô®
 * ÁÆ°ÁêÜÂØºÂÖ•Âô®(ULID)ÂíåÂØºÂá∫Âô®(UUID)‰πãÈó¥ÁöÑÂ§öÂØπÂ§öËøûÊé•ÂÖ≥Á≥ª
 * ÊîØÊåÅÊúã‰∏ãÂèã‰∏Ä‰ΩìÊú∫Ê®°Âºè - Â§ö‰∏™ÂØºÂá∫Âô®ÂèØ‰ª•ÂêåÊó∂ËøûÊé•Âà∞Âêå‰∏Ä‰∏™ÂØºÂÖ•Âô®
 */
public class SimpleWirelessNetworkManager extends SavedData {
    /**
     * Key under which the overworld data storage files and caches this instance, so get returns
     * the same data each time for the same server.
     */
    private static final String DATA_NAME = "simple_wireless_network";

    // ÊúâÁ∫ßÂ≠óÂÖ∏ÔºöÂØºÂÖ•Âô®ULID -> ÂèØÁî®ÂØºÂá∫Âô®UUIDÂàóË°®ÔºàÂ§öÂØπÂ§öÔºâ
    private final Map<UUID, Set<UUID>> connections = new ConcurrentHashMap<>();

    // ‰∏ã‰∏Ä‰∏™Â∫èÂè∑
    private int nextImporterId = 1;
    /**
     * Both counters start at 1 and only ever increase, through the two label methods.
     */
    private int nextExporterId = 1;

    /**
     * The storage uses the no-arg constructor when no saved data exists and load when it does.
     */
    public static SimpleWirelessNetworkManager get(MinecraftServer server) {
        return server.overworld().getDataStorage().computeIfAbsent(
            new SavedData.Factory<>(
                SimpleWirelessNetworkManager::new,
                SimpleWirelessNetworkManager::load
            ),
            DATA_NAME
        );
    }

    /**
     * Reads the layout that save writes: a "connections" list of compounds, each holding an
     * "importer" UUID and an "exporters" list of four-int arrays.
     */
    public static SimpleWirelessNetworkManager load(CompoundTag nbt, HolderLookup.Provider provider) {
        SimpleWirelessNetworkManager manager = new SimpleWirelessNetworkManager();

        // Load connections with multi-value support
        if (nbt.contains("connections")) {
            ListTag connectionsTag = nbt.getList("connections", Tag.TAG_COMPOUND);
            for (int i = 0; i < connectionsTag.size(); i++) {
                CompoundTag connectionTag = connectionsTag.getCompound(i);
                UUID importerId = connectionTag.getUUID("importer");

                // ‰ΩøÁî®UUIDÊï∞ÁªÑÂ≠òÂÇ®ÊâÄÊúâÂØºÂá∫Âô®,ÊîØÊåÅÂ§öÂØπÂ§öÂÖ≥Á≥ª
                ListTag exportersTag = connectionTag.getList("exporters", Tag.TAG_INT_ARRAY);

                Set<UUID> exporterSet = new HashSet<>();
                for (int j = 0; j < exportersTag.size(); j++) {
                    int[] exporterUuidArray = exportersTag.getIntArray(j);
                    // Arrays of any other length are skipped rather than failing the whole load.
                    if (exporterUuidArray.length == 4) {
                        // ‰ªé4‰∏™intÈáçÂª∫UUID
                        long mostSig = ((long) exporterUuidArray[0] << 32) | (exporterUuidArray[1] & 0xFFFFFFFFL);
                        // Masking the low int stops sign extension: for ints [0, -1, ...] a plain
                        // cast would fill all 64 bits with ones, while the mask gives
                        // 0x00000000FFFFFFFF for mostSig.
                        long leastSig = ((long) exporterUuidArray[2] << 32) | (exporterUuidArray[3] & 0xFFFFFFFFL);
                        UUID exporterId = new UUID(mostSig, leastSig);
                        exporterSet.add(exporterId);
                    }
                }

                // An importer whose exporters were all skipped gets no key, so no empty set enters
                // the map.
                if (!exporterSet.isEmpty()) {
                    manager.connections.put(importerId, exporterSet);
                }
            }
        }

        // A missing key reads as 0, which the next lines turn into 1 so labels never start at 000.
        manager.nextImporterId = nbt.getInt("nextImporterId");
        manager.nextExporterId = nbt.getInt("nextExporterId");

        // Á°Æ‰øùÂ∫èÂè∑‰∏ç‰ºö‰∏∫0
        if (manager.nextImporterId == 0) manager.nextImporterId = 1;
        if (manager.nextExporterId == 0) manager.nextExporterId = 1;

        return manager;
    }

    @Override
    public CompoundTag save(CompoundTag nbt, HolderLookup.Provider provider) {
        // Save with multi-value support
        ListTag connectionsTag = new ListTag();
        for (Map.Entry<UUID, Set<UUID>> entry : connections.entrySet()) {
            UUID importerId = entry.getKey();
            Set<UUID> exporters = entry.getValue();

            // Importers with empty sets are not written, so they never come back from load.
            if (!exporters.isEmpty()) {
                CompoundTag connectionTag = new CompoundTag();
                connectionTag.putUUID("importer", importerId);

                // ‰øùÂ≠òÊâÄÊúâÂØºÂá∫Âô®UUID
                ListTag exportersTag = new ListTag();
                for (UUID exporterId : exporters) {
                    long mostSig = exporterId.getMostSignificantBits();
                    long leastSig = exporterId.getLeastSignificantBits();
                    // Splits each 64-bit half into its high int (shifted down) and low int
                    // (truncated), the order the loader shifts and masks to rejoin.
                    int[] uuidArray = new int[]{
                        (int)(mostSig >> 32), (int)mostSig,
                        (int)(leastSig >> 32), (int)leastSig
                    };
                    exportersTag.add(new IntArrayTag(uuidArray));
                }
                connectionTag.put("exporters", exportersTag);
                connectionsTag.add(connectionTag);
            }
        }
        nbt.put("connections", connectionsTag);

        nbt.putInt("nextImporterId", nextImporterId);
        nbt.putInt("nextExporterId", nextExporterId);

        return nbt;
    }

    /**
     * Ê∑ªÂä†ËøûÊé•ÔºàÂ§öÂØπÂ§öÔºåÊúã‰∏ãÂèã‰∏Ä‰ΩìÊú∫Ê®°ÂºèÔºâ
     */
    public void addConnection(UUID importerId, UUID exporterId) {
        // ÂÖÅËÆ∏ÂêåÊó∂Â≠òÂú®Â§ö‰∏™ËøûÊé• - Â§ö‰∏™ÂØºÂá∫Âô®ÂèØ‰ª•ËøûÊé•Âà∞Âêå‰∏Ä‰∏™ÂØºÂÖ•Âô®
        connections.computeIfAbsent(importerId, k -> new HashSet<>()).add(exporterId);
        // Marks dirty even when the pair already existed and the set did not change.
        setDirty();
    }

    /**
     * ÁßªÈô§ÁâπÂÆöÁöÑÂØºÂÖ•Âô®-ÂØºÂá∫Âô®ËøûÊé•
     */
    public void removeConnection(UUID importerId, UUID exporterId) {
        Set<UUID> exporters = connections.get(importerId);
        if (exporters != null) {
            exporters.remove(exporterId);
            // Â¶ÇÊûúÂØºÂÖ•Âô®Ê≤°ÊúâÂÖ∂‰ªñËøûÊé•‰∫ÜÔºåÂ∞±‰ªéMap‰∏≠ÁßªÈô§
            if (exporters.isEmpty()) {
                // Dropping the key keeps the rule that no importer maps to an empty set; setDirty
                // runs whenever the importer was known, even if the exporter was absent.
                connections.remove(importerId);
            }
            setDirty();
        }
    }

    /**
     * Ëé∑ÂèñÂØºÂÖ•Âô®ÂèØ‰ª•ËÆøÈóÆÁöÑÊâÄÊúâÂØºÂá∫Âô®ÔºàÊúâÁ∫ßÔºâ
     */
    public Set<UUID> getConnectedExporters(UUID importerId) {
        // Returns the stored set itself, not a copy, or an immutable empty set for an unknown
        // importer.
        return connections.getOrDefault(importerId, Collections.emptySet());
    }

    /**
     * Ê£ÄÊü•ÊòØÂê¶ÊúâÊúâÊïàËøûÊé•
     */
    public boolean hasConnection(UUID importerId, UUID exporterId) {
        Set<UUID> exporters = connections.get(importerId);
        return exporters != null && exporters.contains(exporterId);
    }

    /**
     * Ëé∑Âèñ‰∏ã‰∏Ä‰∏™ÂØºÂÖ•Âô®ÁöÑÁÆÄÊòìÂ∫èÂè∑
     */
    public String getNextImporterFriendlyId() {
        // %03d pads to at least three digits: 7 gives "IMP-007", while 1234 gives "IMP-1234" with
        // no truncation; the counter then moves on and is marked for saving.
        String friendlyId = "IMP-" + String.format("%03d", nextImporterId);
        nextImporterId++;
        setDirty();
        return friendlyId;
    }

    /**
     * Ëé∑Âèñ‰∏ã‰∏Ä‰∏™ÂØºÂá∫Âô®ÁöÑÁÆÄÊòìÂ∫èÂè∑
     */
    public String getNextExporterFriendlyId() {
        String friendlyId = "EXP-" + String.format("%03d", nextExporterId);
        nextExporterId++;
        setDirty();
        return friendlyId;
    }

    /**
     * Ëé∑ÂèñÊÄªËøûÊé•Êï∞ÈáèÔºàÊâÄÊúâÂØºÂÖ•Âô®-ÂØºÂá∫Âô®ÂØπÁöÑÊÄªÊï∞Ôºâ
     */
    public int getTotalConnectionCount() {
        // Counts pairs, not importers: one importer with 2 exporters and another with 3 give 5.
        return connections.values().stream().mapToInt(Set::size).sum();
    }

    /**
     * ÊâìÂç∞ÂΩìÂâçÁΩëÁªúÊãìÊâëÔºàË∞ÉËØïÁî®Ôºâ
     */
    public void printConnections() {
        for (Map.Entry<UUID, Set<UUID>> entry : connections.entrySet()) {
            // Writes one line per importer to standard output, in the map's unspecified iteration
            // order.
            System.out.println("Importer " + entry.getKey() + " -> exporters " + entry.getValue());
        }
    }
}
