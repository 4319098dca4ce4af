/*
 * Factory whose createHolder method returns a holder of the given type.
 */
package com.welvitro.devexpress.convenientbanner.holder;

public interface CBViewHolderCreator<Holder> {
    public Holder createHolder();
}
