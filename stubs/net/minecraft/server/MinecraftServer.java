// Stand-in for Minecraft.
package net.minecraft.server;

import java.util.function.BooleanSupplier;

import net.minecraft.server.level.ServerLevel;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel(this);
    private final long[] tickTimesNanos = new long[100];
    private long aggregatedTickTimesNanos;
    private int tickCount;

    public ServerLevel overworld() { return overworld; }

    public void tickServer(BooleanSupplier hasTimeLeft) {
        long start = System.nanoTime();
        // Only the overworld ticks here, not the game's other levels or connections.
        overworld.tick(hasTimeLeft);
        int index = tickCount++ % tickTimesNanos.length;
        long took = System.nanoTime() - start;
        aggregatedTickTimesNanos += took - tickTimesNanos[index];
        tickTimesNanos[index] = took;
    }

    public long getAverageTickTimeNanos() { return aggregatedTickTimesNanos / tickTimesNanos.length; }
}
