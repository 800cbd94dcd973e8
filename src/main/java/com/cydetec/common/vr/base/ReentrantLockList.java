/*
 * Wraps an ArrayList behind a read-write lock so many threads can read at once while adds, removes
 * and clears run alone. Each method locks only for its own single operation, so a getSize followed
 * by get can see the list change in between; getList and toGenericsArray return snapshots for
 * iterating.
 */
package com.cydetec.common.vr.base;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * 线程安全集合
 */
public class ReentrantLockList<T> {
    /**
     * Default size of initial list.
     */
    private static final int DEFAULT_CAPACITY = 20;
    /**
     * Touched only while holding readLock or writeLock.
     */
    private final List<T> array;

    /**
     * Default constructor.
     */
    public ReentrantLockList()   {
        array = new ArrayList<>(DEFAULT_CAPACITY);
    }

    /**
     * Default constructor with given initial length.
     */
    public ReentrantLockList(int inCapacity)   {
        // Zero or negative capacity throws; the no-argument constructor uses 20.
        if (inCapacity > 0)      {
            array = new ArrayList<>(inCapacity);
        }
        else
        {
            throw new IllegalArgumentException("Illegal Capacity: "+inCapacity);
        }
    }

    /**
     * Create new list with the content of given array.
     */
    public ReentrantLockList(T[] inArray)   {
        array = new ArrayList<>();
        // A null array gives an empty list; null elements are copied as they are.
        if(inArray != null)
        {
            for (int i = 0; i < inArray.length; i++)
            {
                array.add(inArray[i]);
            }
        }
    }

    /**
     * Field initializers run before any constructor body, so the locks exist whichever constructor
     * is used.
     */
    private final ReentrantReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    private final Lock readLock = readWriteLock.readLock();
    private final Lock writeLock = readWriteLock.writeLock();

    public void add(T t)   {
        writeLock.lock();
        try {
            array.add(t);
        } finally {
            writeLock.unlock();
        }
    }

    public void remove(T t)   {
        writeLock.lock();
        try {
            // Removes the first element equal to t, if any; a missing element changes nothing.
            array.remove(t);
        } finally {
            writeLock.unlock();
        }
    }

    public T get(int index){
        readLock.lock();
        try {
            // An out-of-range index throws, and finally still releases the read lock.
            return array.get(index);
        } finally {
            readLock.unlock();
        }
    }

    public int getSize()
    {
        readLock.lock();
        try {
            return array.size();
        } finally {
            readLock.unlock();
        }
    }

    public void clear()
    {
        writeLock.lock();
        try {
            array.clear();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * 返回当前内容的副本，调用方遍历或修改它不受其他线程影响
     */
    public List getList(){
        readLock.lock();
        try {
            return new ArrayList<>(array);
        } finally {
            readLock.unlock();
        }
    }

    public T[] toGenericsArray(Class<T> c)
    {
        readLock.lock();
        try {
            T[] result = null;
            Object[] objs = array.toArray();
            if(objs != null)
            {
                // Array.newInstance gives the array the runtime type c, so an element not of type
                // c throws ArrayStoreException; an empty list yields a length-0 array.
                result = (T[])Array.newInstance(c, objs.length);
                for(int i=0;i<objs.length;i++)
                {
                    result[i] = (T)objs[i];
                }
            }

            return result;
        } finally {
            readLock.unlock();
        }
    }
}
