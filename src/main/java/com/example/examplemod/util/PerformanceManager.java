/*
 * A single shared throttle for item transfers, driven by the server's average tick time. It also
 * keeps running totals of transfers and items moved for the stats line.
 */
package com.example.examplemod.util;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.server.MinecraftServer;

/**
 * 性能管理器 - 全局唯一，按服务器tick时间限制传输量
 */
public class PerformanceManager {
    private static final PerformanceManager INSTANCE = new PerformanceManager();

    private static final long OVERLOAD_TICK_NANOS = 50_000_000L; // 50ms，一个tick的预算
    private static final long BUSY_TICK_NANOS = 40_000_000L; // 40ms以上减半
    private static final int ITEMS_PER_TICK = 1024;

    private final AtomicLong transferOperations = new AtomicLong();
    private final AtomicLong itemsTransferred = new AtomicLong();
    private volatile long lastAverageTickNanos = 0;

    public static PerformanceManager getInstance() {
        return INSTANCE;
    }

    public boolean shouldSkipProcessing(MinecraftServer server) {
        lastAverageTickNanos = server.getAverageTickTimeNanos();
        // The comparison is strict, so exactly 50 ms still processes. The value read here is the
        // one getPerformanceStats reports.
        return lastAverageTickNanos > OVERLOAD_TICK_NANOS;
    }

    public int getProcessingLimitPerPhase(MinecraftServer server, int phases) {
        // Example with 4 phases: a 30 ms tick gives 1024 / 4 = 256 items per phase, and a 45 ms
        // tick gives 512 / 4 = 128. max keeps at least 1 when phases exceed the limit.
        int limit = server.getAverageTickTimeNanos() > BUSY_TICK_NANOS ? ITEMS_PER_TICK / 2 : ITEMS_PER_TICK;
        return Math.max(1, limit / phases);
    }

    public void recordTransferOperation(int items) {
        transferOperations.incrementAndGet();
        itemsTransferred.addAndGet(items);
    }

    public String getPerformanceStats() {
        return String.format("Performance: avg tick %.2f ms, %d transfers, %d items moved",
                lastAverageTickNanos / 1_000_000.0, transferOperations.get(), itemsTransferred.get());
    }
}
