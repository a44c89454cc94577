/*
 * Recognizes virtual stacks by substring tests on their key id. A virtual provider item stack is
 * turned into one plain stack of the item its NBT names. Every failure point returns the given
 * stack unchanged, so a caller gets back either its own stack or a single-item replacement.
 */
package vallaria.internal;

import vallaria.core.KeyIdentifiers;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class VirtualStacks {

    private VirtualStacks() {
    }

    public static boolean isVirtualProvider(String id) {
        // Plain substring tests, so any id containing these fragments matches, wherever they
        // occur.
        return id != null && (id.contains("virtual_item_provider") || id.contains("gtmthings:virtual"));
    }

    public static boolean isVirtualLike(String id) {
        // A superset of isVirtualProvider. Because && binds tighter than ||, the null check guards
        // only the extra tests.
        return isVirtualProvider(id)
                || id != null && (id.contains("nanites") || id.contains(":virtual"));
    }

    // Resolves a virtual provider stack to the item named in its tag ("m" namespace, "n" path).
    public static GenericStack resolve(GenericStack stack) {
        if (stack == null || stack.what() == null) {
            return stack;
        }
        // Only provider ids are resolved; other virtual-like ids pass through untouched.
        if (!isVirtualProvider(KeyIdentifiers.id(stack.what()))) {
            return stack;
        }
        try {
            // Non-item keys are returned unchanged, since only item stacks are read for a tag.
            if (!(stack.what() instanceof AEItemKey key)) {
                return stack;
            }
            CompoundTag tag = key.toStack().m_41783_();
            if (tag == null) {
                return stack;
            }
            String namespace = tag.m_128461_("m");
            String path = tag.m_128461_("n");
            if (path == null || path.isEmpty()) {
                return stack;
            }
            // With no namespace, the path string alone is passed to ResourceLocation.m_135820_.
            ResourceLocation id = namespace != null && !namespace.isEmpty()
                    ? new ResourceLocation(namespace, path)
                    : ResourceLocation.m_135820_(path);
            if (id == null) {
                return stack;
            }
            Item item = BuiltInRegistries.f_257033_.m_7745_(id);
            // An unknown id or the Items.f_41852_ value leaves the stack unresolved.
            if (item == null || item == Items.f_41852_) {
                return stack;
            }
            // The amount is always 1, whatever the provider stack held; e.g. a provider stack of
            // 64 resolves to one item.
            return new GenericStack(AEItemKey.of(item), 1L);
        } catch (Throwable ignored) {
            return stack;
        }
    }

    public static String resolvedId(GenericStack stack) {
        // Gives the resolved item's id, or the original key's id when resolution does not apply.
        return KeyIdentifiers.id(resolve(stack).what());
    }
}
