/*
 * Immutable name and boolean pair whose equality and hash cover both fields, so two entries with
 * the same name but different values are unequal.
 */
package gatekeeper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import kotlin.jvm.internal.Intrinsics;

public final class GateKeeper {
    @NonNull
    private final String name;
    private final boolean value;

    public GateKeeper(@NonNull String name, boolean value) {
        this.name = name;
        this.value = value;
    }

    @NonNull
    public final String getName() {
        return this.name;
    }

    public final boolean getValue() {
        return this.value;
    }

    /**
     * The same reference is equal. Otherwise the other object must be a GateKeeper with an equal
     * name and the same value, and null or any other type gives false.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (this != obj) {
            if (obj instanceof GateKeeper) {
                GateKeeper other = (GateKeeper)obj;
                if (Intrinsics.areEqual(this.name, other.name)) {
                    if (this.value == other.value) {
                        return true;
                    }
                    return false;
                }

                return false;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Example: a value of true adds 1 to 31 times the name's hash. The hash uses the same two
     * fields as equals, so equal objects hash alike.
     */
    @Override
    public int hashCode() {
        int nameHash = this.name.hashCode();
        int valueHash = this.value ? 1 : 0;

        return nameHash * 31 + valueHash;
    }

    @NonNull
    @Override
    public String toString() {
        return "GateKeeper(name=" + this.name + ", value=" + this.value + ')';
    }
}
