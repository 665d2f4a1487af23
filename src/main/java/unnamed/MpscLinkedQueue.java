/*
 * A linked queue that many threads may offer to while a single thread polls. head always points at
 * a stub node whose value has already been taken, and the first real element is head's next.
 * Producers swap the tail atomically and then link the old tail forward. The consumer moves head
 * onto the node it reads, and that node becomes the new stub.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicReference;
import org.jetbrains.annotations.Nullable;

public final class MpscLinkedQueue<T> implements ConcurrentQueue<T> {

    public final AtomicReference<Node<T>> tailNode = new AtomicReference<>();
    public final AtomicReference<Node<T>> headNode = new AtomicReference<>();

    public MpscLinkedQueue() {
        // Head and tail start on the same empty stub, which isEmpty reads as empty.
        final Node<T> initialNode = new Node<>();
        setHeadNode(initialNode);
        swapTailNode(initialNode);
    }

    public Node<T> getHeadNode() {
        return headNode.get();
    }

    public Node<T> getHeadNodeVolatile() {
        return headNode.get();
    }

    @Override
    public void clear() {
        while (poll() != null && !isEmpty());
    }

    @Override
    public boolean offer(T v1, T v2) {
        // These are two separate offers, so another producer's element may land between v1 and v2.
        offer(v1);
        offer(v2);
        return true;
    }

    public Node<T> getTailNode() {
        return tailNode.get();
    }

    public void setHeadNode(final Node<T> node) {
        headNode.lazySet(node);
    }

    public Node<T> swapTailNode(final Node<T> node) {
        return tailNode.getAndSet(node);
    }

    @Override
    public boolean isEmpty() {
        return getHeadNodeVolatile() == getTailNode();
    }

    @Override
    public boolean offer(final T e) {
        // Null is never stored: it goes to NullChecks.throwNullException, and offer returns false
        // if that call returns.
        if (e == null) {
            NullChecks.throwNullException("Null is not a valid element");
            return false;
        }
        final Node<T> newNode = new Node<>(e);
        // getAndSet gives each producer its own predecessor, so concurrent offers never lose a
        // link. Until the next line runs, the new node is the tail but cannot yet be reached from
        // head.
        final Node<T> oldTail = swapTailNode(newNode);
        oldTail.setNext(newNode);
        return true;
    }

    @Override
    @Nullable
    public T poll() {
        final Node<T> currentHeadNode = getHeadNode();
        Node<T> nextNode = currentHeadNode.getNext();
        if (nextNode != null) {
            // Taking the value keeps the node, now the stub, from holding the element. Clearing
            // the old head's next unlinks that node from the chain.
            final T result = nextNode.takeValue();
            setHeadNode(nextNode);
            currentHeadNode.setNext(null);
            return result;
        } else if (currentHeadNode != getTailNode()) {
            // A producer has swapped the tail but not linked the new node yet; wait for the link
            do {
                nextNode = currentHeadNode.getNext();
            } while (nextNode == null);
            final T result = nextNode.takeValue();
            setHeadNode(nextNode);
            currentHeadNode.setNext(null);
            return result;
        } else {
            return null;
        }
    }

    /**
     * The AtomicReference that a Node extends holds its next link, while value is a plain field.
     */
    public static final class Node<E> extends AtomicReference<Node<E>> {
        public static final long serialVersionUID = 2404266111789071508L;

        public E value;

        public Node(final E val) {
            setValue(val);
        }

        public Node() {
        }

        public E takeValue() {
            final E v = getValue();
            setValue(null);
            return v;
        }

        public E getValue() {
            return value;
        }

        public Node<E> getNext() {
            return get();
        }

        public void setNext(final Node<E> next) {
            lazySet(next);
        }

        public void setValue(final E newValue) {
            value = newValue;
        }
    }
}
