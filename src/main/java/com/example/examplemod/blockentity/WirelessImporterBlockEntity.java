/*
 * Server-side block that pulls items from the container behind its facing side into a shared
 * network inventory chosen by a network UUID, letting through only items its 250-slot filter
 * allows. onLoad fills in a missing importer id, friendly id and network id, then attaches to the
 * shared inventory. serverTick drives processPhase, which refreshes the filter cache, checks that
 * some registered exporter shares the network, and moves up to a performance-limited number of
 * items using simulate, insert, then commit extraction. A static exporter registry shared by every
 * importer is filled through registerExporter and unregisterExporter. NBT keeps the ids, custom
 * name, network id and filter slots, and removal detaches the block and drops its filter cache.
 */
package com.example.examplemod.blockentity;

import com.example.examplemod.ExampleMod;
import com.example.examplemod.block.WirelessImporterBlock;
import com.example.examplemod.gui.WirelessImporterMenu;
import com.example.examplemod.inventory.FilterCache;
import com.example.examplemod.inventory.SharedNetworkInventory;
import com.example.examplemod.network.SimpleWirelessNetworkManager;
import com.example.examplemod.util.PerformanceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemStackHandler;

import org.jetbrains.annotations.Nullable;

/**
 * Acts as its own MenuProvider so the block can open WirelessImporterMenu on this instance; on a
 * world load, NBT is read through loadAdditional before onLoad runs.
 */
public class WirelessImporterBlockEntity extends BlockEntity implements MenuProvider {

    // 静态注册表，按exporter ID登记所有exporter
    private static final ConcurrentHashMap<UUID, WirelessExporterBlockEntity> EXPORTER_REGISTRY = new ConcurrentHashMap<>();

    // 静态缓存，用于存储已解析的字段和方法，避免重复反射调用
    private static final ConcurrentHashMap<String, Field> CACHED_FIELDS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<String, Method> CACHED_METHODS = new ConcurrentHashMap<>();
    private static final ConcurrentHashMap<Class<?>, IItemHandler> UNWRAPPED_HANDLERS = new ConcurrentHashMap<>();
    /**
     * Null until connectToSharedInventory runs with a non-null networkId; processPhase returns
     * early while it is null, and getItemHandler can hand null to callers.
     */
    private SharedNetworkInventory sharedInventory = null;
    /**
     * Network this importer feeds. It gets a fresh network on the first server load if absent, is
     * replaced by connectToNetwork, and is saved under NETWORK_ID_KEY.
     */
    private UUID networkId = null;

    // NBT keys
    private static final String IMPORTER_ID_KEY = "importerId";
    private static final String FRIENDLY_ID_KEY = "friendlyId";
    private static final String CUSTOM_NAME_KEY = "customName";
    private static final String NETWORK_ID_KEY = "networkId";

    // Importer specific data
    private UUID importerId = null;
    /**
     * Empty until onLoad asks the network manager for the next importer id; getFriendlyId shows
     * "IMP-???" while it is still empty.
     */
    private String friendlyId = ""; // e.g., "IMP-001"

    // Custom name support
    private String customName = "";

    /**
     * Handler of the block behind the importer, reused by getCachedAdjacentHandler while the
     * position is unchanged and the entry is younger than ADJACENT_CACHE_DURATION; a null handler
     * is never reused, so an empty neighbour is looked up again on every tick.
     */
    private IItemHandler cachedAdjacentHandler = null;
    private BlockEntity cachedAdjacentBlockEntity = null;
    private BlockPos cachedAdjacentPos = null;
    private long lastAdjacentCheck = 0;
    /**
     * Compared against System.currentTimeMillis, so this is two real seconds whatever the tick
     * rate.
     */
    private static final long ADJACENT_CACHE_DURATION = 2000; // 2秒缓存时间

    private int tickCounter = 0;
    private int processingPhase = 0;
    /**
     * With a single phase, processingPhase stays 0 and phase 0 runs on every tick; adding phases
     * also needs matching switch cases in processPhase.
     */
    private static final int TOTAL_PHASES = 1;

    /**
     * Fetched by cacheKey in the constructor and released in setRemoved; isItemAllowedOptimized
     * calls it without a null check, so it must be set before ticking starts.
     */
    private FilterCache filterCache;
    /**
     * Built from pos.toShortString, giving text such as "10, 64, -3", so two importers at the same
     * coordinates in different levels map to the same key.
     */
    private String cacheKey;

    // Filter slots data - 使用ItemStackHandler支持250个过滤器槽位
    private final ItemStackHandler filterInventory = new ItemStackHandler(250);

    // 性能管理器引用
    private final PerformanceManager performanceManager = PerformanceManager.getInstance();

    public WirelessImporterBlockEntity(BlockPos pos, BlockState blockState) {
        super(ExampleMod.WIRELESS_IMPORTER_BLOCK_ENTITY.get(), pos, blockState);

        // 初始化缓存键和缓存实例
        this.cacheKey = pos.toShortString();
        // Taken before loadAdditional has filled the filter slots; updateFilterCache refills it
        // from filterInventory whenever the cache reports itself invalid.
        this.filterCache = FilterCache.getFilterCache(this.cacheKey);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        if (tag.contains(IMPORTER_ID_KEY)) {
            importerId = tag.getUUID(IMPORTER_ID_KEY);
        }
        if (tag.contains(FRIENDLY_ID_KEY)) {
            friendlyId = tag.getString(FRIENDLY_ID_KEY);
        }
        if (tag.contains(CUSTOM_NAME_KEY)) {
            customName = tag.getString(CUSTOM_NAME_KEY);
        }
        if (tag.contains(NETWORK_ID_KEY)) {
            networkId = tag.getUUID(NETWORK_ID_KEY);
            // Attaches right away when a saved network id is present; importerId is read above in
            // the same call, so connectBlockToNetwork registers under the stored id.
            connectToSharedInventory();
        }

        if (tag.contains("FilterInventory")) {
            // The key "FilterInventory" must match the one written in saveAdditional, or the
            // filter slots come back empty after a reload.
            filterInventory.deserializeNBT(registries, tag.getCompound("FilterInventory"));
        }
    }
    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        if (importerId != null) {
            tag.putUUID(IMPORTER_ID_KEY, importerId);
        }
        // Unlike the other values, the friendly id is written even when empty; loading an empty
        // string leaves onLoad free to assign a new one.
        tag.putString(FRIENDLY_ID_KEY, friendlyId);
        if (!customName.isEmpty()) {
            tag.putString(CUSTOM_NAME_KEY, customName);
        }
        if (networkId != null) {
            tag.putUUID(NETWORK_ID_KEY, networkId);
        }

        // 保存过滤槽
        tag.put("FilterInventory", filterInventory.serializeNBT(registries));
    }

    @Override
    public void onLoad() {
        super.onLoad();

        // Ids are assigned only on the server side; client copies keep whatever NBT they received.
        if (!level.isClientSide() && level.getServer() != null) {
            if (importerId == null) {
                importerId = UUID.randomUUID();
                setChanged();
            }

            if (friendlyId.isEmpty()) {
                SimpleWirelessNetworkManager networkManager = SimpleWirelessNetworkManager.get(level.getServer());
                friendlyId = networkManager.getNextImporterFriendlyId();
                setChanged();
            }

            // 确保有网络ID
            if (networkId == null) {
                // An importer with no stored network gets a brand new one, so every fresh importer
                // starts on its own network until connectToNetwork moves it.
                networkId = SharedNetworkInventory.createNewNetwork();
                setChanged();
            }

            // 连接到共享库存
            connectToSharedInventory();
        }
    }

    /**
     * Does nothing while networkId is null; a repeat call for the same network fetches the same
     * inventory again and registers the block once more under importerId.
     */
    private void connectToSharedInventory() {
        if (networkId != null) {
            this.sharedInventory = SharedNetworkInventory.getOrCreateNetworkInventory(networkId);
            SharedNetworkInventory.connectBlockToNetwork(importerId, networkId);
        }
    }
    public String getFriendlyId() {
        return friendlyId.isEmpty() ? "IMP-???" : friendlyId;
    }

    @Override
    public void setRemoved() {
        super.setRemoved();

        if (importerId != null) {
            // Only detaches the block from its network; the items themselves stay in the shared
            // inventory, as dropItems also notes.
            SharedNetworkInventory.disconnectBlock(importerId);
        }

        // Clean up filter cache
        if (cacheKey != null) {
            FilterCache.removeFilterCache(cacheKey);
        }
    }

    /**
     * Ticker entry point. When the performance manager reports overload, processPhase is not
     * called at all, so the phase counter does not advance on skipped ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, WirelessImporterBlockEntity blockEntity) {
        // 检查性能管理器是否允许处理
        // While the performance manager reports overload, the whole tick is skipped.
        if (PerformanceManager.getInstance().shouldSkipProcessing(level.getServer())) {
            return; // 过载时跳过处理
        }

        // 每tick都执行一个阶段
        blockEntity.processPhase();
    }

    private void processPhase() {
        // Ticking needs a server-side level and an importerId, which onLoad assigns.
        if (level == null || level.isClientSide() || level.getServer() == null || importerId == null) {
            return;
        }

        // 确保有共享库存
        if (sharedInventory == null && networkId != null) {
            // Retries the attachment on each tick while only the network id is known, for example
            // after connectToNetwork or a load left sharedInventory unset.
            connectToSharedInventory();
        }

        if (sharedInventory == null) {
            return;
        }

        // The order matters: the filter cache is refreshed before pulling so
        // isItemAllowedOptimized sees the current filter slots, and the dirty flag is cleared only
        // after the pull.
        switch (processingPhase) {
            case 0 -> {
                // Phase 0: 主要传输逻辑 - 更新过滤器缓存并从相邻库存拉取物品
                updateFilterCache();
                pullFromAdjacentInventories();
                // 清理可能的脏标志
                optimizeSharedInventory();
            }
        }

        // 推进到下一个处理阶段，循环执行
        processingPhase = (processingPhase + 1) % TOTAL_PHASES;
    }

    /**  更新过滤器缓存 */
    private void updateFilterCache() {
        // 只在缓存无效时更新缓存
        if (filterCache == null || !filterCache.isCacheValid()) {
            // The handlers are gathered even when filterCache is null, but then no update takes
            // place.
            IItemHandler[] filterHandlers = collectFilterHandlers();
            if (filterCache != null) {
                filterCache.forceUpdate(filterHandlers);
            }
        }
    }

    /**  库存优化 */
    private void optimizeSharedInventory() {
        if (sharedInventory != null && sharedInventory.isDirty()) {
            // The flag is cleared once per tick after the pull, so a change flagged during this
            // tick's transfer does not stay flagged into the next tick.
            sharedInventory.clearDirty();
        }
    }

    /** 从相邻容器提取物品 */
    private void pullFromAdjacentInventories() {

        // 检查共享库存是否可用
        if (sharedInventory == null) {
            return;
        }

        // 提前优化：检查是否有连接的exporter，避免不必要的处理
        if (!hasConnectedExporters()) {
            // With no registered exporter on the same network, nothing is pulled and items stay in
            // the neighbouring container.
            return;
        }

        // 获取性能限制的处理量
        int transferLimit = performanceManager.getProcessingLimitPerPhase(level.getServer(), 1);

        // The source is looked up only after the exporter check passes, so an importer without
        // exporters never refreshes its neighbour cache.
        IItemHandler extractHandler = getCachedAdjacentHandler();

        if (extractHandler != null) {
            transferItemsOptimizedBatch(extractHandler, sharedInventory, transferLimit);
        }
    }

    /**
     * 优化的批量传输方法 - 支持单次超大批量提取
     */
    private void transferItemsOptimizedBatch(IItemHandler from, IItemHandler to, int transferLimit) {
        // Walks the source slots in order, skips empty or filtered-out stacks, and stops once
        // transferLimit items have moved. Example: with a limit of 100, if slot 0 holds 40 allowed
        // items and slot 1 holds 64, slot 0 moves 40 and slot 1 is then asked for at most 60.
        int totalTransferred = 0;

        // 遍历所有槽位，尝试批量提取
        for (int slot = 0; slot < from.getSlots() && totalTransferred < transferLimit; slot++) {
            ItemStack stack = from.getStackInSlot(slot);
            if (stack.isEmpty() || !isItemAllowedOptimized(stack)) continue;

            // 计算这个槽位可以提取的数量
            int remainingToTransfer = transferLimit - totalTransferred;

            // 使用多次提取来实现超过64的传输
            int slotTransferred = performMultipleExtractions(from, to, slot, remainingToTransfer);
            totalTransferred += slotTransferred;
        }

        // Transfer stats are recorded and the block is marked changed only when at least one item
        // moved.
        if (totalTransferred > 0) {
            performanceManager.recordTransferOperation(totalTransferred);
            setChanged();
        }
    }

    /**
     * 执行多次提取以实现超过64的批量传输
     */
    private int performMultipleExtractions(IItemHandler from, IItemHandler to, int slot, int desiredAmount) {
        int totalTransferred = 0;
        int iterations = 0;
        // Example: desiredAmount 300 gives 300 / 64 = 4, plus 10, so at most 14 rounds; very large
        // limits are capped at 1000 rounds.
        int MAX_ITERATIONS = Math.min(desiredAmount / 64 + 10, 1000); // 防止无限循环，最多1000次迭代

        // Each round simulates taking up to 64 items, inserts that copy into the target for real,
        // then really extracts only what the target accepted. Example: a slot of 100 with 100
        // desired moves 64 in round one and 36 in round two, if the target has room.
        while (totalTransferred < desiredAmount && iterations < MAX_ITERATIONS) {
            ItemStack currentStack = from.getStackInSlot(slot);
            if (currentStack.isEmpty()) break;

            // 计算本轮需要提取的数量
            int remainingNeeded = desiredAmount - totalTransferred;
            int maxStackSize = 64; // 标准最大堆叠数
            // Each round is capped at 64 even when the item stacks lower; the simulated extraction
            // then simply returns fewer.
            int toExtractThisRound = Math.min(remainingNeeded, maxStackSize);

            // 提取物品 (simulated: only what the target takes leaves the source)
            ItemStack extracted = from.extractItem(slot, toExtractThisRound, true);
            // An empty simulation means the source refuses extraction from this slot, so the loop
            // stops instead of spinning.
            if (extracted.isEmpty()) break; // 无法再提取

            // 执行转移
            ItemStack remaining = insertToMultipleSlots(to, extracted);

            // 更新计数器
            int netTransferred = extracted.getCount() - remaining.getCount();
            // Nothing goes back into the source, which may refuse insertion (a machine output).
            from.extractItem(slot, netTransferred, false);
            // netTransferred counts the items the target accepted, which are the same items taken
            // from the source by the real extraction above.
            totalTransferred += netTransferred;
            iterations++;

            // 如果本轮没有传输任何物品，退出
            if (netTransferred == 0) break;
        }

        // The result can fall short of desiredAmount when the slot empties, the target fills up,
        // or the round cap is reached.
        return totalTransferred;
    }

    /**
     * 尝试向多个目标槽位插入物品（处理堆叠限制）
     */
    private ItemStack insertToMultipleSlots(IItemHandler handler, ItemStack stack) {
        // The copy lets the caller's extracted stack keep its count, which
        // performMultipleExtractions needs to compute what was accepted. Insertions here are real,
        // not simulated.
        ItemStack remaining = stack.copy();

        // 首先尝试填充现有堆叠
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            // First pass merges into slots already holding the same item with the same components,
            // so stacks stay consolidated before any empty slot is used.
            ItemStack existing = handler.getStackInSlot(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(remaining, existing)) {
                remaining = handler.insertItem(slot, remaining, false);
            }
        }

        // 然后寻找空槽位
        for (int slot = 0; slot < handler.getSlots() && !remaining.isEmpty(); slot++) {
            // Second pass puts whatever is left into empty slots in order; the remainder returned
            // is what neither pass could place.
            ItemStack existing = handler.getStackInSlot(slot);
            if (existing.isEmpty()) {
                remaining = handler.insertItem(slot, remaining, false);
            }
        }

        return remaining;
    }

    /**
     * 优化的槽位查找 - 优先查找已有相同物品的槽位
     */
    private int findBestTargetSlot(IItemHandler handler, ItemStack stack) {
        // 首先尝试找到相同物品的槽位
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (!existing.isEmpty() && ItemStack.isSameItemSameComponents(stack, existing)) {
                ItemStack remaining = handler.insertItem(slot, copyStackWithSize(stack, 1), true);
                if (remaining.isEmpty()) {
                    return slot;
                }
            }
        }

        // 如果没有找到，尝试空槽位
        for (int slot = 0; slot < handler.getSlots(); slot++) {
            ItemStack existing = handler.getStackInSlot(slot);
            if (existing.isEmpty()) {
                return slot;
            }
        }

        // 最后回退
        return -1;
    }

    /**
     * 尝试绕过包装器 - 使用通用方法获取真实处理器
     */
    private IItemHandler tryBypassWrapper(IItemHandler handler) {
        if (handler == null) {
            return null;
        }

        // 检查是否是已知的limited或cached wrapper
        if ((handler.getClass().getSimpleName().contains("CachedFailed") ||
                handler.getClass().getSimpleName().contains("Limited") ||
                handler.getClass().getSimpleName().contains("Wrapper"))) {

            // 尝试通过通用方法获取真实的处理器
            IItemHandler realHandler = unwrapHandler(handler);
            if (realHandler != null && realHandler != handler && realHandler.getSlots() > 0) {
                // 测试是否可以绕过堆叠限制
                ItemStack testStack = realHandler.getStackInSlot(0);
                if (!testStack.isEmpty() && testStack.getCount() > 64) { // 如果槽位已经有大于64的堆叠
                    // 尝试提取大于64的数量来测试
                    ItemStack testExtract = realHandler.extractItem(0, 1000, true);
                    if (testExtract.getCount() > 64) {
                        return realHandler;
                    }
                }
            }
        }

        return handler;
    }

    /**
     * 通用方法：尝试解包装处理器，获取真实的IItemHandler
     */
    private IItemHandler unwrapHandler(IItemHandler handler) {
        Class<?> handlerClass = handler.getClass();

        // 首先检查缓存
        IItemHandler cachedResult = UNWRAPPED_HANDLERS.get(handlerClass);
        if (cachedResult != null) {
            return cachedResult;
        }

        try {
            // 首先检查CachedFailedInsertInventoryHandler特有的字段
            if (handlerClass.getSimpleName().equals("CachedFailedInsertInventoryHandler")) {
                // 使用缓存来避免重复反射查找
                try {
                    String fieldKey = handlerClass.getName() + ".wrappedHandlerGetter";
                    Field field = CACHED_FIELDS.computeIfAbsent(fieldKey, k -> {
                        try {
                            Field f = handlerClass.getDeclaredField("wrappedHandlerGetter");
                            f.setAccessible(true);
                            return f;
                        } catch (Exception e) {
                            return null;
                        }
                    });

                    if (field != null) {
                        Object supplierObj = field.get(handler);
                        if (supplierObj instanceof Supplier) {
                            Supplier<?> supplier = (Supplier<?>) supplierObj;
                            Object realHandler = supplier.get();
                            if (realHandler instanceof IItemHandler) {
                                IItemHandler result = (IItemHandler) realHandler;
                                UNWRAPPED_HANDLERS.put(handlerClass, result);
                                return result;
                            }
                        }
                    }
                } catch (Exception e) {
                    // 继续检查其他可能性
                }
            }

            // 检查常见的字段名：handler, itemHandler, wrappedHandler等
            String[] possibleFieldNames = {"handler", "itemHandler", "wrappedHandler", "delegate", "target", "original", "wrapped", "inner", "inventory"};
            for (String fieldName : possibleFieldNames) {
                try {
                    String fieldKey = handlerClass.getName() + "." + fieldName;
                    Field field = CACHED_FIELDS.computeIfAbsent(fieldKey, k -> {
                        try {
                            Field f = handlerClass.getDeclaredField(fieldName);
                            f.setAccessible(true);
                            return f;
                        } catch (Exception e) {
                            return null;
                        }
                    });

                    if (field != null) {
                        Object value = field.get(handler);
                        if (value instanceof IItemHandler) {
                            IItemHandler result = (IItemHandler) value;
                            UNWRAPPED_HANDLERS.put(handlerClass, result);
                            return result;
                        }
                    }
                } catch (Exception e) {
                    // 继续尝试其他字段名
                }
            }

            // 检查常见的方法名：getHandler, getItemHandler等
            String[] possibleMethodNames = {"getHandler", "getItemHandler", "getWrapped", "getDelegate", "getTarget", "getOriginal", "getInventory"};
            for (String methodName : possibleMethodNames) {
                try {
                    String methodKey = handlerClass.getName() + "." + methodName;
                    Method method = CACHED_METHODS.computeIfAbsent(methodKey, k -> {
                        try {
                            Method m = handlerClass.getDeclaredMethod(methodName);
                            m.setAccessible(true);
                            return m;
                        } catch (Exception e) {
                            return null;
                        }
                    });

                    if (method != null) {
                        Object value = method.invoke(handler);
                        if (value instanceof IItemHandler) {
                            IItemHandler result = (IItemHandler) value;
                            UNWRAPPED_HANDLERS.put(handlerClass, result);
                            return result;
                        }
                    }
                } catch (Exception e) {
                    // 继续尝试其他方法名
                }
            }
        } catch (Exception e) {
            // 反射操作失败，返回原始处理器
        }

        // 如果所有方法都失败了，返回原始处理器并缓存结果
        UNWRAPPED_HANDLERS.put(handlerClass, handler);
        return handler;
    }

    /**
     * 获取缓存的相邻处理器，如果缓存有效则直接返回
     */
    private IItemHandler getCachedAdjacentHandler() {
        // The block state is read on every call, so rotating the block changes extractPos and
        // fails the position check below, dropping the cached handler.
        long currentTime = System.currentTimeMillis();
        BlockState blockState = level.getBlockState(worldPosition);
        Direction facing = blockState.getValue(WirelessImporterBlock.FACING);
        // Items are taken from the neighbour behind the importer, on the side opposite FACING.
        Direction extractDirection = facing.getOpposite();

        BlockPos extractPos = worldPosition.relative(extractDirection);

        // 检查缓存是否有效且位置没有变化
        boolean cacheValid = (currentTime - lastAdjacentCheck < ADJACENT_CACHE_DURATION) &&
                extractPos.equals(cachedAdjacentPos) &&
                cachedAdjacentHandler != null;

        if (cacheValid) {
            return cachedAdjacentHandler;
        }

        // 缓存失效，重新计算
        cachedAdjacentPos = extractPos;
        cachedAdjacentBlockEntity = level.getBlockEntity(extractPos);
        lastAdjacentCheck = currentTime;

        if (cachedAdjacentBlockEntity != null) {
            // The side passed is the neighbour's face that points back at the importer; the state
            // argument is null and the block entity just found is passed in.
            cachedAdjacentHandler = level.getCapability(
                    Capabilities.ItemHandler.BLOCK,
                    extractPos,
                    null,
                    cachedAdjacentBlockEntity,
                    extractDirection.getOpposite()
            );
        } else {
            // A position without a block entity yields no handler, and since cacheValid requires a
            // non-null handler, the lookup repeats on the next tick.
            cachedAdjacentHandler = null;
        }

        return cachedAdjacentHandler;
    }

    /**  物品允许检查 */
    private boolean isItemAllowedOptimized(ItemStack stack) {
        if (stack.isEmpty()) return false;

        // Called once per source slot, so a new one-element handler array is built for every stack
        // checked; FilterCache makes the actual allow or deny decision.
        IItemHandler[] filterHandlers = collectFilterHandlers();
        return filterCache.isItemAllowed(stack, filterHandlers);
    }

    /**  收集过滤器处理器 */
    private IItemHandler[] collectFilterHandlers() {
        // filterInventory is final and set at construction, so the array holds exactly that one
        // handler.
        List<IItemHandler> handlers = new ArrayList<>();

        if (filterInventory != null) {
            handlers.add(filterInventory);
        }
        return handlers.toArray(new IItemHandler[0]);
    }

    /** 销毁时不需要丢物品，因为物品在共享库存中 */
    public void dropItems(Level level, BlockPos pos) {
        // Nothing is dropped here; the method only logs when the importer is attached to a
        // network.
        if (sharedInventory != null) {
            // 物品会保留在共享库存中，不需要掉落
            System.out.println("Importer removed - items remain in shared network inventory");
        }
    }

    private void processInternalBuffer() {
        // 库存有变化时输出网络库存统计
        if (sharedInventory != null && sharedInventory.isDirty()) {
            System.out.println("Network inventory stats: " + sharedInventory.getNetworkStats());
        }
    }

    // ============ 工具方法 ============

    private ItemStack copyStackWithSize(ItemStack stack, int size) {
        if (size <= 0) return ItemStack.EMPTY;
        ItemStack copy = stack.copy();
        copy.setCount(size);
        return copy;
    }

    public IItemHandler getItemHandler() {
        // Extraction from neighbours goes into this shared inventory, so other code reaches the
        // network's items through this handler.
        return sharedInventory;
    }

    public SharedNetworkInventory getSharedInventory() {
        return sharedInventory;
    }

    // ============ 网络连接管理 ============

    public void connectToNetwork(UUID targetNetworkId) {
        // targetNetworkId must be non-null because equals is called on it; switching to the
        // current network changes nothing.
        if (!targetNetworkId.equals(this.networkId)) {
            // 从旧网络断开
            if (importerId != null && networkId != null) {
                // The block is detached from the old network before networkId is replaced, so it
                // never stays registered on two networks.
                SharedNetworkInventory.disconnectBlock(importerId);
            }

            // 连接到新网络
            this.networkId = targetNetworkId;
            connectToSharedInventory();
            // Marks the block changed so the new network id is written by saveAdditional.
            setChanged();

            System.out.println("Importer " + friendlyId + " switched to network " + networkId);
        }
    }

    public UUID createIndependentNetwork() {
        // Creates a new network, moves this importer onto it through connectToNetwork, and returns
        // its id so callers can link other blocks to it.
        UUID newNetworkId = SharedNetworkInventory.createNewNetwork();
        connectToNetwork(newNetworkId);
        return newNetworkId;
    }

    public UUID getNetworkId() {
        return networkId;
    }

    public UUID getImporterId() {
        return importerId;
    }

    public void setCustomName(String name) {
        // An empty name restores the translated default in getDisplayName and is not saved to NBT.
        this.customName = name;
        setChanged();
    }

    @Override
    public Component getDisplayName() {
        return customName.isEmpty() ?
                Component.translatable("block.wirelessio.wireless_importer") :
                Component.literal(customName);
    }

    @Override
    public @Nullable AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu is built around this block entity, which is how the screen reaches the filter
        // slots and network data.
        return new WirelessImporterMenu(containerId, playerInventory, this);
    }

    public ItemStackHandler getFilterInventory() {
        return filterInventory;
    }

    // ============ 性能监控 ============

    public String getPerformanceStats() {
        StringBuilder stats = new StringBuilder();
        stats.append("Importer ").append(friendlyId).append(":\n");
        // Shows only the first 8 characters of the UUID string, which is its first hex group, or
        // "None" when no network is set.
        stats.append("- Network: ").append(networkId != null ? networkId.toString().substring(0, 8) : "None").append("\n");
        // With TOTAL_PHASES at 1 this always reads "0/1".
        stats.append("- Phase: ").append(processingPhase).append("/").append(TOTAL_PHASES).append("\n");

        if (filterCache != null) {
            stats.append("- Filter Cache: ").append(filterCache.getCacheStats()).append("\n");
        }

        if (sharedInventory != null) {
            stats.append("- ").append(sharedInventory.getNetworkStats()).append("\n");
        }

        stats.append("- ").append(performanceManager.getPerformanceStats());
        return stats.toString();
    }

    /**
     * 检查此importer的网络是否有连接的exporter
     */
    private boolean hasConnectedExporters() {
        // 首先检查networkId是否为null
        if (networkId == null) {
            return false;
        }

        // 遍历exporter注册表，查找连接到此网络的exporter
        for (WirelessExporterBlockEntity exporter : EXPORTER_REGISTRY.values()) {
            // Scans every registered exporter on each call; the registry is static, so exporters
            // from any loaded level on the same network count.
            if (exporter != null && networkId.equals(exporter.getNetworkId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将exporter注册到静态注册表
     */
    public static void registerExporter(UUID exporterId, WirelessExporterBlockEntity exporter) {
        // An exporter registered again under the same id replaces the earlier entry; entries stay
        // until unregisterExporter removes them.
        EXPORTER_REGISTRY.put(exporterId, exporter);
    }

    /**
     * 从静态注册表中移除exporter
     */
    public static void unregisterExporter(UUID exporterId) {
        // Removing an id that is not registered leaves the registry unchanged.
        EXPORTER_REGISTRY.remove(exporterId);
    }
}
