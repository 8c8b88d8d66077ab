package com.meltevo.util;

/**
 * a interface that a class may implement to allow it to allocate memory for  performance reason
 */
public interface Memoable
{
    /**
     * Produce a copy of this object with its configuration and in its current  state.
     * <p/>
     * The returned object may be used simply to store the state, or may be used  similarly
     * yo the original obj by getting a copy of that object's state into it.
     *
     * @return the copied object.
     */
    Memoable copy();

    /**
     * Restore a copied object state into obj.
     *
     * @param other the object of which state is wanted to be copy the to the  receiver.
     */
    void reset(Memoable other);
}
