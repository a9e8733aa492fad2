// Stand-in for the host (Minecraft), not the game: the common base of the six number tags.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number getAsNumber();

    // Floating values are floored when read as whole numbers, so -1.5 reads as -2.
    public int getAsInt() {
        Number n = getAsNumber();
        return isFloating() ? (int) Math.floor(n.doubleValue()) : n.intValue();
    }

    public byte getAsByte() {
        return (byte) getAsInt();
    }

    public float getAsFloat() {
        return getAsNumber().floatValue();
    }

    public double getAsDouble() {
        return getAsNumber().doubleValue();
    }

    private boolean isFloating() {
        return getId() == 5 || getId() == 6;
    }

    // Number tags never change, so a copy can be the tag itself.
    @Override
    public Tag copy() {
        return this;
    }

    @Override
    public String getAsString() {
        return toString();
    }

    @Override
    public String toString() {
        String suffix = switch (getId()) {
            case 1 -> "b";
            case 2 -> "s";
            case 4 -> "L";
            case 5 -> "f";
            case 6 -> "d";
            default -> "";
        };
        return getAsNumber() + suffix;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag other && other.getId() == getId() && other.getAsNumber().equals(getAsNumber());
    }

    @Override
    public int hashCode() {
        return getAsNumber().hashCode();
    }
}
