/*
 * Holds the on-canvas state of one placed sticker: its bitmap, position, size, rotation, scale and
 * draw order, with -1 marking values not yet set.
 */
package com.obletix.memegen6source;

import android.graphics.Bitmap;

import com.obletix.help.Vector2D;

import java.util.ArrayList;
import java.util.Comparator;

public class StickerData {
    /**
     * Sorts by drawOrder in descending order, so orders 5 and 2 sort as 5 then 2.
     */
    public static Comparator<StickerData> drawOrderComparator = new Comparator<StickerData>() {
        @Override
        public int compare(StickerData textOrImageData1, StickerData textOrImageData2) {
            return textOrImageData2.drawOrder-textOrImageData1.drawOrder;
        }
    };

	public long id = 0;
	public Bitmap stickerBitmap = null;
	public Vector2D stickerPosition = new Vector2D();
	public float stickerWidth = -1;
	public float stickerHeight = -1;
	public float stickerRotation = 0;
    public float stickerScale = -1;
    public float stickerRatio = -1;
    public boolean drawRedForDelete = false;
    public int drawOrder = -1;

    /**
     * Sets this sticker's order to one more than the highest order in the list, its own included
     * if present, with a minimum of 0. For example, orders 0, 3 and 1 give 4, and an empty list
     * gives 0; null entries are skipped.
     */
    public void sendToFront(ArrayList<StickerData> stickerArray) {
        int newDrawOrder = 0;
        for (int i = 0; i < stickerArray.size(); i++) {
            StickerData stickerTemp = stickerArray.get(i);
            if (stickerTemp != null) {
                if (newDrawOrder <= stickerTemp.drawOrder) {
                    newDrawOrder = stickerTemp.drawOrder+1;
                }
            }
        }

        this.drawOrder = newDrawOrder;
    }
}
