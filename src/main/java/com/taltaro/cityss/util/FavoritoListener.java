/*
 * Callback receiving a selected object together with its index.
 */
package com.taltaro.cityss.util;

public interface FavoritoListener {

    public void onItemSelected(Object object, int index);
}
