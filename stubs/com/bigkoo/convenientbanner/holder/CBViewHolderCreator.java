// Stand-in for ConvenientBanner (com.bigkoo.convenientbanner) 2.0.x: CBViewHolderCreator.
package com.bigkoo.convenientbanner.holder;

/**
 * Makes a new Holder for each banner page.
 */
public interface CBViewHolderCreator<Holder> {
    Holder createHolder();
}
