// Stand-in for NeoForge.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final DeferredRegister<R> owner;
    private final String name;
    private final Supplier<? extends T> factory;
    private T value;

    DeferredHolder(DeferredRegister<R> owner, String name, Supplier<? extends T> factory) {
        this.owner = owner;
        this.name = name;
        this.factory = factory;
    }

    @Override
    public T get() {
        if (!owner.registered) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        // Built on first get here, not taken from NeoForge's registry.
        if (value == null) {
            value = factory.get();
        }
        return value;
    }
}
