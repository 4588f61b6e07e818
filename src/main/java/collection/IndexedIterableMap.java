/*
 * Keeps the insertion-ordered linked list of SafeIterableMap and adds a HashMap index from key to
 * node, so find() is one hash lookup instead of a scan from head.
 */
package collection;

import androidx.annotation.NonNull;

import java.util.HashMap;

public final class IndexedIterableMap<K, V> extends SafeIterableMap<K, V> {
    public final HashMap<K, Node<K, V>> mIndexedEntries = new HashMap<>();

    @Override
    public final Node<K, V> find(K k) {
        return this.mIndexedEntries.get(k);
    }

    @Override
    public final V put(@NonNull K k, @NonNull V v) {
        Node<K, V> node = find(k);
        if (node != null) {
            return node.value;
        }
        HashMap<K, Node<K, V>> map = this.mIndexedEntries;
        Node<K, V> node2 = new Node<>(k, v);
        this.size++;
        Node<K, V> node3 = this.tail;
        if (node3 == null) {
            this.head = node2;
            this.tail = node2;
        } else {
            node3.next = node2;
            node2.prev = node3;
            this.tail = node2;
        }
        map.put(k, node2);
        return null;
    }

    @Override
    public final V remove(@NonNull K k) {
        // super.remove() calls the overridden find(), so the index entry must still exist here.
        // Dropping it first would make remove return null and leave the node linked.
        V removed = super.remove(k);
        this.mIndexedEntries.remove(k);
        return removed;
    }
}
