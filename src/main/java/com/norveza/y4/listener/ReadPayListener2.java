package com.norveza.y4.listener;

/**
 * Asked by the reading engine to fetch the book's discount and privilege state again.
 */
public interface ReadPayListener2 {

    /** isForce: fetch even when the state is fresh. */
    void requestPayDiscountInfo(boolean isForce);
}
