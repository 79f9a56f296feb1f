// Stand-in for Minecraft.
package net.minecraft.server.level;

import java.util.function.BooleanSupplier;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server) { this.server = server; }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    /**
     * Only block entities tick here, and hasTimeLeft is ignored.
     */
    public void tick(BooleanSupplier hasTimeLeft) { tickBlockEntities(); }
}
