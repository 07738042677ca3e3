package com.amap.api.a;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

/**
 * Draws its items onto a canvas. Items with a negative bitmapIndex use the shared bitmap from
 * MarkerStore.sharedBitmap(), and only while drawShared is true. Any other bitmapIndex is looked up
 * through bitmaps.
 */
public class ItemLayer extends Layer {

    public String name = "";
    public int b = 18;
    public int c = 3;
    public boolean d = true;
    public boolean drawShared = true;
    public boolean f = false;
    public boolean g = false;
    public boolean h = false;
    public long i = 0;
    public ce j = null;
    
    public int k = -1;
    public String l = "";

    BitmapStore bitmaps = null;
    q n = null;
    
    ItemList<MarkerStore.Item> items = null;
    
    @Override
    public boolean equals(Object object) {

        if(this == object) {
            return true;
        } else if(!(object instanceof ItemLayer)) {
            return false;
        }

        ItemLayer other = (ItemLayer)object;
        return this.name.equals(other.name);

    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Items whose bitmap or position is null are skipped rather than drawn at a default spot.
     * Nothing is drawn while items is null.
     */
    protected void draw(Canvas canvas) {

        if (items != null) {
            for (MarkerStore.Item item : items) {

                Bitmap bitmap;
                if (item.bitmapIndex < 0) {
                    if (!drawShared) continue;
                    bitmap = MarkerStore.sharedBitmap();
                } else {
                    bitmap = bitmaps.get(item.bitmapIndex);
                }
                PointF point = item.position;

                if (bitmap != null && point != null) {
                    canvas.drawBitmap(bitmap, point.x, point.y, null);
                }
            }
        }

    }

}
