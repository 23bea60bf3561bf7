/*
 * Walks a TypeMapping tree breadth-first with a FIFO queue seeded by a parentless root; each
 * next() dequeues the head and enqueues its elements, so nodes come out level by level.
 */
package net.rim.wica.ag.services.application.depot;

import java.util.Iterator;
import java.util.LinkedList;

import net.rim.wica.ag.services.application.TypeMapping;

public class BFTypeMappingIterator implements Iterator<TypeMapping> {

  private LinkedList<TypeMapping> _nodes = new LinkedList<TypeMapping>();

  public BFTypeMappingIterator(final TypeMapping root) {
    if (root.getParent() != null) {
      throw new IllegalArgumentException();
    }
    _nodes.addLast(root);
  }

  public void remove() {
    throw new UnsupportedOperationException();
  }

  public boolean hasNext() {
    return !_nodes.isEmpty();
  }

  public TypeMapping next() {
    // On an empty queue removeFirst throws NoSuchElementException.
    final TypeMapping node = _nodes.removeFirst();
    final Iterator i = node.getElements().iterator();
    while (i.hasNext()) {
      _nodes.addLast((TypeMapping)i.next());
    }
    return node;
  }
}
