// Stand-in for Minecraft 1.21.1 (stubs/, see README): only the members EZ Loom and the stand-in game use.
package net.minecraft.resources;

public record ResourceLocation(String getNamespace, String getPath) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public static ResourceLocation parse(String id) {
        ResourceLocation location = tryParse(id);
        if (location == null) {
            throw new IllegalArgumentException("Invalid resource location: " + id);
        }
        return location;
    }

    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        // A leading colon leaves an empty namespace, so tryParse gives null, while the game reads
        // it as the minecraft namespace.
        ResourceLocation location = colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
        boolean valid = location.getNamespace().matches("[a-z0-9_.-]+") && location.getPath().matches("[a-z0-9_./-]+");
        return valid ? location : null;
    }

    @Override
    public String toString() {
        return this.getNamespace + ":" + this.getPath;
    }
}
