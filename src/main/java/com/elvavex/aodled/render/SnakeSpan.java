/*
 * Immutable pair of perimeter positions that renders as text and compares by value.
 */
package com.elvavex.aodled.render;

/** The lit span along the perimeter for the snake, from its tail to its head. */
public final class SnakeSpan {
    public final float tail;
    public final float head;

    public SnakeSpan(float tail, float head) {
        this.tail = tail;
        this.head = head;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SnakeSpan)) return false;
        SnakeSpan span = (SnakeSpan) o;
        // Float.compare treats NaN as equal to NaN and 0.0 as different from -0.0, and hashCode
        // hashes the same two fields, so equal spans always hash alike.
        return Float.compare(tail, span.tail) == 0 && Float.compare(head, span.head) == 0;
    }

    @Override
    public int hashCode() {
        return Float.hashCode(tail) * 31 + Float.hashCode(head);
    }

    @Override
    public String toString() {
        return "SnakeSpan(tail=" + tail + ", head=" + head + ")";
    }
}
