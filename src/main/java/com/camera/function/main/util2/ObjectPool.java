/*
 * Reuses objects through a synchronized stack: acquire pops a pooled object or calls create
 * outside the lock when the stack is empty, and release pushes the object back for later acquires.
 */
package com.camera.function.main.util2;

import java.util.Stack;

/**
 *
 * 对象池.
 */
public abstract class ObjectPool<T> {

    protected abstract T create();

    int capacity;
    final Stack<T> pool = new Stack<T>();

    public ObjectPool(int capacity){
        this.capacity = capacity;
    }

    public T acquire(){
        T object = null;
        synchronized(pool) {
            object = pool.size() != 0 ? pool.pop() : null;
        }
        return object == null ? create() : object;
    }

    public void release(T t){
        synchronized(pool){
            pool.push(t);
        }

    }
}
