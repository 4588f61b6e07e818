/*
 * Stores key-value pairs in a doubly linked list of Nodes in insertion order; put() and remove()
 * keep head, tail and size in step. Iterators register as RemoveListeners in a WeakHashMap.
 * remove() notifies every registered listener before it unlinks a node, so each listener can move
 * off that node while the node's prev and next links are still intact. This lets a caller remove
 * entries while iterating. Keys are matched with equals() by a linear scan that subclasses may
 * replace.
 */
package collection;

import androidx.annotation.NonNull;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class SafeIterableMap<K, V> implements Iterable<Map.Entry<K, V>> {
    public Node<K, V> head;
    /**
     * Weak keys let a registered iterator leave this set once nothing else references it and it
     * has been collected.
     */
    public final WeakHashMap<RemoveListener<K, V>, Boolean> listeners = new WeakHashMap<>();
    public int size = 0;
    public Node<K, V> tail;

    public static abstract class RemoveListener<K, V> {
        public abstract void onNodeRemoved(@NonNull Node<K, V> node);
    }

    /**
     * Walks from cursor to end inclusive. Subclasses set the direction through forward() and
     * backward(), which are mirror images.
     */
    public static abstract class ListIteratorBase<K, V> extends RemoveListener<K, V> implements Iterator {
        public Node<K, V> cursor;

        public Node<K, V> end;

        public ListIteratorBase(Node<K, V> node, Node<K, V> node2) {
            this.end = node2;
            this.cursor = node;
        }

        @Override
        public final boolean hasNext() {
            return this.cursor != null;
        }

        public abstract Node<K, V> backward(Node<K, V> node);

        @Override
        public final Object next() {
            Node<K, V> node = this.cursor;
            Node<K, V> node2 = this.end;
            // After end is returned, or when end is null, the cursor becomes null, so the walk
            // never runs past end. Example: with A,B,C and end C, next() returns A, B, C, then
            // hasNext() is false even if D was added meanwhile.
            this.cursor = (node == node2 || node2 == null) ? null : forward(node);
            return node;
        }

        @Override
        public final void onNodeRemoved(@NonNull Node<K, V> node) {
            // Runs before the node is unlinked. Example with A,B,C, cursor B and end C: removing B
            // moves the cursor to C, and removing C pulls end back to B. Removing a node that is
            // both cursor and end ends the walk.
            if (this.end == node && node == this.cursor) {
                this.cursor = null;
                this.end = null;
            }
            Node<K, V> node2 = this.end;
            if (node2 == node) {
                this.end = backward(node2);
            }
            Node<K, V> node3 = this.cursor;
            if (node3 == node) {
                Node<K, V> node4 = this.end;
                this.cursor = (node3 == node4 || node4 == null) ? null : forward(node3);
            }
        }

        public abstract Node<K, V> forward(Node<K, V> node);
    }

    public static final class AscendingIterator<K, V> extends ListIteratorBase<K, V> {
        public AscendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }

        @Override
        public final Node<K, V> backward(Node<K, V> node) {
            return node.prev;
        }

        @Override
        public final Node<K, V> forward(Node<K, V> node) {
            return node.next;
        }
    }

    public static final class DescendingIterator<K, V> extends ListIteratorBase<K, V> {
        public DescendingIterator(Node<K, V> node, Node<K, V> node2) {
            super(node, node2);
        }

        @Override
        public final Node<K, V> backward(Node<K, V> node) {
            return node.next;
        }

        @Override
        public final Node<K, V> forward(Node<K, V> node) {
            return node.prev;
        }
    }

    /**
     * Immutable entry: key and value are fixed and setValue() throws. Only next and prev change as
     * the list is edited.
     */
    public static final class Node<K, V> implements Map.Entry<K, V> {
        @NonNull
        public final K key;
        public Node<K, V> next;
        public Node<K, V> prev;
        @NonNull
        public final V value;

        public Node(@NonNull K k, @NonNull V v) {
            this.key = k;
            this.value = v;
        }

        @Override
        public final boolean equals(Object obj) {
            boolean z = true;
            if (obj == this) {
                return true;
            }
            // Only another Node can be equal; another Map.Entry with the same key and value is
            // not.
            if (!(obj instanceof Node)) {
                return false;
            }
            Node node = (Node) obj;
            if (!this.key.equals(node.key) || !this.value.equals(node.value)) {
                z = false;
            }
            return z;
        }

        @Override
        @NonNull
        public final K getKey() {
            return this.key;
        }

        @Override
        @NonNull
        public final V getValue() {
            return this.value;
        }

        @Override
        public final int hashCode() {
            return this.key.hashCode() ^ this.value.hashCode();
        }

        @Override
        public final V setValue(V v) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public final String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append(this.key);
            sb.append("=");
            sb.append(this.value);
            return sb.toString();
        }
    }

    /**
     * Starts before head and then follows next links from the current node, so entries appended
     * during the walk are visited too.
     */
    public final class StartingIterator extends RemoveListener<K, V> implements Iterator {
        public boolean beforeStart;

        public Node<K, V> current;

        public StartingIterator() {
            this.beforeStart = true;
        }

        @Override
        public final boolean hasNext() {
            boolean z = false;
            if (this.beforeStart) {
                if (SafeIterableMap.this.head != null) {
                    z = true;
                }
                return z;
            }
            Node<K, V> node = this.current;
            if (!(node == null || node.next == null)) {
                z = true;
            }
            return z;
        }

        @Override
        public Object next() {
            if (this.beforeStart) {
                this.beforeStart = false;
                this.current = SafeIterableMap.this.head;
            } else {
                Node<K, V> node = this.current;
                this.current = node != null ? node.next : null;
            }
            return this.current;
        }

        @Override
        public final void onNodeRemoved(@NonNull Node<K, V> node) {
            Node<K, V> node2 = this.current;
            if (node == node2) {
                // Steps back to the predecessor, whose next link remove() then points past the
                // removed node. Example: with A,B,C and current B, removing B sets current to A,
                // and next() returns C. Removing the head sets beforeStart again, so next()
                // restarts at the new head.
                this.current = node2.prev;
                this.beforeStart = this.current == null;
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {
        boolean z = false;
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SafeIterableMap)) {
            return false;
        }
        SafeIterableMap safeIterableMap = (SafeIterableMap) obj;
        // Equal only when sizes match and entries compare equal pairwise in the same order. The
        // same pairs inserted in a different order are unequal.
        if (this.size != safeIterableMap.size) {
            return false;
        }
        Iterator it = iterator();
        Iterator it2 = safeIterableMap.iterator();
        while (true) {
            if (!it.hasNext() || !it2.hasNext()) {
                break;
            }
            Object next = it.next();
            Object next2 = it2.next();
            if (next == null && next2 != null) {
                return false;
            } else if (next != null && !next.equals(next2)) {
                return false;
            }
        }
        if (!it.hasNext() && !it2.hasNext()) {
            z = true;
        }
        return z;
    }

    /**
     * Returns null when no key equals k.
     */
    public Node<K, V> find(K k) {
        Node<K, V> node = this.head;
        while (node != null && !node.key.equals(k)) {
            node = node.next;
        }
        return node;
    }

    @Override
    public final int hashCode() {
        // Sums the entry hashes, so maps that are equal, and therefore hold equal entries, get the
        // same sum.
        int i = 0;
        Iterator it = iterator();
        while (it.hasNext()) {
            i += ((Map.Entry) it.next()).hashCode();
        }
        return i;
    }

    @Override
    @NonNull
    public final Iterator<Map.Entry<K, V>> iterator() {
        // Every call, including those made by equals(), hashCode() and toString(), registers the
        // new iterator as a remove listener until it is collected.
        AscendingIterator ascendingIterator = new AscendingIterator(this.head, this.tail);
        this.listeners.put(ascendingIterator, Boolean.valueOf(false));
        return ascendingIterator;
    }

    public V put(@NonNull K k, @NonNull V v) {
        Node<K, V> find = find(k);
        // An existing key keeps its old value: put(a,1) then put(a,2) returns 1 and a still maps
        // to 1. A new key is appended at the tail and null is returned.
        if (find != null) {
            return find.value;
        }
        Node<K, V> node = new Node<>(k, v);
        this.size++;
        Node<K, V> node2 = this.tail;
        if (node2 == null) {
            this.head = node;
            this.tail = node;
        } else {
            node2.next = node;
            node.prev = node2;
            this.tail = node;
        }
        return null;
    }

    public V remove(@NonNull K k) {
        Node<K, V> find = find(k);
        if (find == null) {
            return null;
        }
        this.size--;
        // Notified before unlinking, so listeners can still follow the removed node's prev and
        // next links.
        if (!this.listeners.isEmpty()) {
            for (RemoveListener<K, V> listener : this.listeners.keySet()) {
                listener.onNodeRemoved(find);
            }
        }
        if (find.prev != null) {
            find.prev.next = find.next;
        } else {
            this.head = find.next;
        }
        if (find.next != null) {
            find.next.prev = find.prev;
        } else {
            this.tail = find.prev;
        }
        find.next = null;
        find.prev = null;
        return find.value;
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        // Example: entries a=1 and b=2 give [a=1, b=2], and an empty map gives [].
        sb.append("[");
        Iterator it = iterator();
        while (it.hasNext()) {
            sb.append(((Map.Entry) it.next()).toString());
            if (it.hasNext()) {
                sb.append(", ");
            }
        }
        sb.append("]");
        return sb.toString();
    }
}
