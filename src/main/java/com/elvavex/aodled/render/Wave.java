/*
 * Immutable pair of ripple growth and alpha that renders as text and compares by value.
 */
package com.elvavex.aodled.render;

/** One ripple wave: growth = expansion progress, alpha = fade. */
public final class Wave {
    public final float growth;
    public final float alpha;

    public Wave(float growth, float alpha) {
        this.growth = growth;
        this.alpha = alpha;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Wave)) return false;
        Wave wave = (Wave) o;
        // Float.compare makes NaN equal to NaN and 0.0 differ from -0.0, and hashCode uses the
        // same fields, so equal waves hash alike.
        return Float.compare(growth, wave.growth) == 0 && Float.compare(alpha, wave.alpha) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(growth) * 31 + Float.hashCode(alpha);
    }

    @Override
    public String toString() {
        return "Wave(growth=" + growth + ", alpha=" + alpha + ")";
    }
}
