/*
 * A Stack whose pop returns null instead of throwing when empty, whose subList clamps its bounds,
 * and which can copy a range of positions into a new stack.
 */
package p.haeg.mediation;

import androidx.annotation.NonNull;

import java.util.EmptyStackException;
import java.util.List;
import java.util.Stack;

public class SafeStack<E> extends Stack<E> {

    public SafeStack() {
        super();
    }

    public SafeStack(SafeStack<E> stack) {
        super();
        // Pushes items in iteration order, bottom to top, so the copy keeps the same order.
        for (E item : stack) {
            push(item);
        }
    }

    @Override
    public synchronized E pop() {
        if (isEmpty()) {
            return null;
        }
        try {
            return super.pop();
        } catch (EmptyStackException emptyStackException) {
            //no more elements to pop (shouldn't happen)
            return null;
        }
    }

    @NonNull
    public SafeStack<E> copyRange(int min, int max) {
        SafeStack<E> elements = new SafeStack<>();
        // An invalid range returns this stack itself, not a copy. Otherwise indices min to max-1
        // are copied, so min=1, max=3 copies positions 1 and 2.
        if (min < 0 || max >= size() || min > max) return this;
        for (int i = min; i < max; i++) {
            elements.push(get(i));
        }
        return elements;
    }

    @Override
    @NonNull
    public synchronized List<E> subList(int from, int to) {
        // Bounds are clamped instead of throwing. On a size-4 stack, subList(-2, 9) becomes (0, 4)
        // and subList(3, 1) becomes an empty (1, 1).
        if (to > size()) {
            to = size();
        }
        if (from < 0) {
            from = 0;
        }
        if (from > to) {
            from = to;
        }
        return super.subList(from, to);
    }

}
