/*
 * Pairs a category's sticker list with its XML name and the localized name that Sticker assigns
 * after loading.
 */
package com.obletix.memegen6source;

import java.util.ArrayList;

public class StickerCategory {

    public ArrayList<Sticker> stickerArrayList = null;
    public String name = null;
    public String displayName = null;

    public StickerCategory(ArrayList<Sticker> stickerArrayList, String name) {
        super();
        this.stickerArrayList = stickerArrayList;
        this.name = name;
    }
}
