/*
 * A last-in, first-out store backed by an Object array, starting with one slot. push grows the
 * array when it is full, pop takes from the top, and clear nulls the used slots before resetting
 * the count.
 */
package com.solvinia.android.websocket.packet;

public class ObjectStack<T> implements Container<T>
{

    private Object[] elements;
    private int      size;

    public ObjectStack()
    {
        elements = new Object[1];
        size = 0;
    }

    @Override
    public boolean isEmpty()
    {
        return size == 0;
    }

    @Override
    public void clear()
    {
        for (int i = 0; i < size; i++)
        {
            elements[i] = null;
        }
        size = 0;
    }

    @Override
    public int size()
    {
        return size;
    }

    @Override
    public boolean push(T obj)
    {
        if (size >= elements.length)
        {
            grow();
        }

        elements[size++] = obj;
        return true;
    }

    private void grow()
    {
        // Capacity rises by only one, so each push onto a full array copies every element; old
        // slots are nulled as they move.
        Object[] newElements = new Object[elements.length + 1];

        for (int i = 0; i < size; i++)
        {
            newElements[i] = elements[i];
            elements[i] = null;
        }

        elements = newElements;
    }

    @SuppressWarnings("unchecked")
    @Override
    public T pop()
    {
        // Returns null on an empty stack instead of throwing.
        return size == 0 ? null : (T) elements[--size];
    }

}
