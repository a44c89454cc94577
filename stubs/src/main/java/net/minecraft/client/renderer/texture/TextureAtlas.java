// Stand-in for Minecraft 1.20.1 (net.minecraft.client.renderer.texture): an atlas laid out as a fixed grid of 16x16 tiles.
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class TextureAtlas {
    public static final ResourceLocation f_118259_ = new ResourceLocation("textures/atlas/blocks.png");
    public static final ResourceLocation MISSING = new ResourceLocation("missingno");
    public static final int TILE = 16;
    public static final int COLUMNS = 64;
    public static final int ROWS = 64;

    private final ResourceLocation location;
    private final Map<ResourceLocation, TextureAtlasSprite> sprites = new LinkedHashMap<>();
    private final TextureAtlasSprite missing;

    public TextureAtlas(ResourceLocation location) {
        this.location = location;
        this.missing = register(MISSING);
    }

    // Stand-in host entry: places the sprite at the next free tile (row by row); an already known name keeps its sprite.
    public synchronized TextureAtlasSprite register(ResourceLocation name) {
        TextureAtlasSprite known = sprites.get(name);
        if (known != null) {
            return known;
        }
        int index = sprites.size();
        if (index >= COLUMNS * ROWS) {
            throw new IllegalStateException("Atlas " + location + " is full");
        }
        TextureAtlasSprite sprite = new TextureAtlasSprite(location, new SpriteContents(name, TILE, TILE),
                COLUMNS * TILE, ROWS * TILE, (index % COLUMNS) * TILE, (index / COLUMNS) * TILE);
        sprites.put(name, sprite);
        return sprite;
    }

    // The registered sprite, or the missing sprite (minecraft:missingno) when the name is unknown.
    public synchronized TextureAtlasSprite sprite(ResourceLocation name) {
        return sprites.getOrDefault(name, missing);
    }
}
