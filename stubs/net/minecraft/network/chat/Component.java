// Stand-in for Minecraft.
package net.minecraft.network.chat;

// A translatable text reads as its key, as on a server without the client's language files.
public interface Component {
    String getString();

    static Component translatable(String key) { return () -> key; }

    static Component literal(String text) { return () -> text; }
}
