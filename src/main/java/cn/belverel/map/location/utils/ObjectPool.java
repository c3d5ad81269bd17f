package cn.belverel.map.location.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds up to size objects made by its factory for reuse.
 */
public class ObjectPool<T> {

    public interface ObjectPoolFactory<T> {
        T createObject();
    }

    private final ObjectPoolFactory<T> factory;
    private final int size;
    private final List<T> objects = new ArrayList<T>();

    public ObjectPool(ObjectPoolFactory<T> factory, int size) {
        this.factory = factory;
        this.size = size;
    }

    public synchronized void clear() {
        objects.clear();
    }
}
