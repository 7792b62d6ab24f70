/*
 * A Picasso transformation that center-crops a bitmap to a square and redraws it with rounded
 * corners of the given radius, recycling the intermediate bitmaps along the way.
 */
package app.files;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

public class RoundedCornersTransformation implements Transformation {


    private final float radius;

    public RoundedCornersTransformation(float radius) {
        this.radius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();
        int minEdge = Math.min(sourceWidth, sourceHeight);

        // Crops the centered square of side minEdge; e.g. a 300 by 200 source gives minEdge 200
        // and offsets (50, 0).
        Bitmap cropSquareBitmap = Bitmap.createBitmap(source,
                (sourceWidth - minEdge) / 2,
                (sourceHeight - minEdge) / 2,
                minEdge,
                minEdge);
        //if the source bitmap is cropped, the source will not be used again, so recycle this source.
        if (cropSquareBitmap != source) {
            source.recycle();
        }

        Bitmap squareBitmap = Bitmap.createBitmap(minEdge, minEdge, cropSquareBitmap.getConfig());

        Canvas canvas = new Canvas(squareBitmap);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(cropSquareBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float realRadious = radius;
        // Falls back to 8 when the ratio is not positive: a negative or NaN radius, or a zero
        // radius on an empty bitmap. A zero radius on a non-empty bitmap gives infinity, so it is
        // kept.
        if( !((float)minEdge/ radius > 0)){
            realRadious = 8;
        }

        canvas.drawRoundRect(new RectF(0, 0, minEdge, minEdge), realRadious, realRadious, paint);

        // Its pixels have already been drawn into squareBitmap through the shader, so the crop is
        // no longer needed once drawing ends.
        cropSquareBitmap.recycle();

        return squareBitmap;
    }

    @Override
    public String key() {
        // Picasso uses this key in its cache key for the transformed result.
        return "rounded_corners";
    }
}
