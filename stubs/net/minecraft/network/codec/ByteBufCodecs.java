// Stand-in for the host (Minecraft), not the game: codecs for plain values.
package net.minecraft.network.codec;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Integer> VAR_INT = new StreamCodec<>() {
        @Override
        public Integer decode(FriendlyByteBuf buf) {
            return buf.readVarInt();
        }

        @Override
        public void encode(FriendlyByteBuf buf, Integer value) {
            buf.writeVarInt(value);
        }
    };

    public static final StreamCodec<FriendlyByteBuf, CompoundTag> COMPOUND_TAG = new StreamCodec<>() {
        @Override
        public CompoundTag decode(FriendlyByteBuf buf) {
            CompoundTag tag = buf.readNbt();
            // A missing tag decodes as an empty compound here, where Minecraft's codec throws a
            // DecoderException.
            return tag == null ? new CompoundTag() : tag;
        }

        @Override
        public void encode(FriendlyByteBuf buf, CompoundTag value) {
            buf.writeNbt(value);
        }
    };

    private ByteBufCodecs() {
    }
}
