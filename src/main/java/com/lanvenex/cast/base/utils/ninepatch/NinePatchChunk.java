/*
 * fromBitmap first uses a chunk already present in the bitmap. Otherwise it reads the four border
 * lines of a raw image. The top and left runs become stretch divs through divs, and the bottom and
 * right become padding through span. It then crops the border off and passes serialize's chunk to
 * NinePatchDrawable. An image with no stretch marks, or one too small to have a border, becomes a
 * plain BitmapDrawable.
 */
package com.lanvenex.cast.base.utils.ninepatch;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a stretchable drawable from a nine-patch image: a compiled one (with its chunk), or a raw
 * ".9.png" whose 1-pixel black border marks the stretch areas (top, left) and padding (bottom,
 * right).
 */
public class NinePatchChunk {
    /**
     * The framework's marker that a region is not one solid color; it is written for every region.
     */
    private static final int NO_COLOR = 0x00000001;
    /**
     * Opaque black is the only pixel value that counts as a mark. Near-black or semi-transparent
     * pixels do not.
     */
    private static final int BORDER_COLOR = 0xFF000000;

    public static Drawable fromBitmap(Context context, Bitmap bitmap, String srcName) {
        Resources resources = context.getResources();
        if (bitmap == null) {
            return null;
        }
        byte[] chunk = bitmap.getNinePatchChunk();
        // A compiled nine-patch already carries its chunk, so no border parsing is needed; its
        // padding Rect is passed empty.
        if (chunk != null && NinePatch.isNinePatchChunk(chunk)) {
            return new NinePatchDrawable(resources, bitmap, chunk, new Rect(), srcName);
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Below 3 pixels there is no room for a one-pixel border on both sides plus content.
        if (width < 3 || height < 3) {
            return new BitmapDrawable(resources, bitmap);
        }
        int[] top = new int[width - 2];
        int[] bottom = new int[width - 2];
        int[] left = new int[height - 2];
        int[] right = new int[height - 2];
        // Corners are skipped because each line starts one pixel in. So index i of top or bottom
        // is column i+1 of the image and column i of the cropped content.
        bitmap.getPixels(top, 0, width - 2, 1, 0, width - 2, 1);
        bitmap.getPixels(bottom, 0, width - 2, 1, height - 1, width - 2, 1);
        // The side columns are read with a stride and width of 1, giving one pixel per row.
        bitmap.getPixels(left, 0, 1, 0, 1, 1, height - 2);
        bitmap.getPixels(right, 0, 1, width - 1, 1, 1, height - 2);
        List<Integer> xDivs = divs(top);
        List<Integer> yDivs = divs(left);
        // The image is treated as plain only when neither axis has a mark; one marked axis still
        // gives a nine-patch.
        if (xDivs.isEmpty() && yDivs.isEmpty()) {
            return new BitmapDrawable(resources, bitmap);
        }
        Rect padding = new Rect();
        int[] horizontal = span(bottom);
        if (horizontal != null) {
            padding.left = horizontal[0];
            // Padding is the distance from the content edge to the marked run. A bottom of length
            // 10 marked from 2 to 6 gives left 2 and right 10-1-6 = 3.
            padding.right = bottom.length - 1 - horizontal[1];
        }
        int[] vertical = span(right);
        if (vertical != null) {
            padding.top = vertical[0];
            padding.bottom = right.length - 1 - vertical[1];
        }
        // The drawable gets only the inner pixels, which the div and padding values already index.
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, width - 2, height - 2);
        return new NinePatchDrawable(resources, content, serialize(xDivs, yDivs, padding), padding, srcName);
    }

    /** Start and end (exclusive) of each run of border pixels. */
    private static List<Integer> divs(int[] line) {
        List<Integer> divs = new ArrayList<>();
        boolean inside = false;
        // Each switch between marked and unmarked adds an index. For [0,B,B,0,B] that is 1, 3 and
        // 4, and the open run is then closed with 5, giving [1,3,4,5].
        for (int i = 0; i < line.length; i++) {
            boolean marked = line[i] == BORDER_COLOR;
            if (marked != inside) {
                divs.add(i);
                inside = marked;
            }
        }
        // Closing a run that is still open at the end keeps the list in start/end pairs.
        if (inside) {
            divs.add(line.length);
        }
        return divs;
    }

    /** First and last border pixel, or null when there is none. */
    private static int[] span(int[] line) {
        int first = -1;
        int last = -1;
        for (int i = 0; i < line.length; i++) {
            if (line[i] == BORDER_COLOR) {
                if (first < 0) {
                    first = i;
                }
                last = i;
            }
        }
        return first < 0 ? null : new int[]{first, last};
    }

    /** The chunk in the layout the framework reads (Res_png_9patch, serialized). */
    private static byte[] serialize(List<Integer> xDivs, List<Integer> yDivs, Rect padding) {
        // A grid of n x-divs and m y-divs has (n+1)(m+1) regions, one color each; 2 and 2 give 9.
        int colors = (xDivs.size() + 1) * (yDivs.size() + 1);
        // 32 header bytes plus one int per div and per color: 2, 2 and 9 give 32 + 4*13 = 84
        // bytes. The byte order is native because the chunk is read as an in-memory struct.
        ByteBuffer buffer = ByteBuffer.allocate(32 + 4 * (xDivs.size() + yDivs.size() + colors))
                .order(ByteOrder.nativeOrder());
        // The header's leading bytes are the deserialized flag and then the three counts, one byte
        // each.
        buffer.put((byte) 1);
        buffer.put((byte) xDivs.size());
        buffer.put((byte) yDivs.size());
        buffer.put((byte) colors);
        // The two div offset fields are written as 0.
        buffer.putInt(0);
        buffer.putInt(0);
        buffer.putInt(padding.left);
        buffer.putInt(padding.right);
        buffer.putInt(padding.top);
        buffer.putInt(padding.bottom);
        // The colors offset is written as 0 as well. The divs and colors follow the header in that
        // order.
        buffer.putInt(0);
        for (int x : xDivs) {
            buffer.putInt(x);
        }
        for (int y : yDivs) {
            buffer.putInt(y);
        }
        for (int i = 0; i < colors; i++) {
            buffer.putInt(NO_COLOR);
        }
        return buffer.array();
    }
}
