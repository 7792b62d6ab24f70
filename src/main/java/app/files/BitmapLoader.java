/*
 * Downloads an image from a URL string into memory, decodes it, and redraws it onto an opaque
 * white bitmap of the same size. loadBitmap copies the URL stream through 1024-byte buffers into a
 * byte array and hands the bytes to BitmapFactory. It then passes the decoded bitmap to
 * withWhiteBackground, which uses the Context given to the constructor to resolve the white color.
 */
package app.files;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class BitmapLoader {
    private Context context;

    public BitmapLoader(Context context) {
        this.context = context;
    }

    /**
     * Copies until read returns -1 (end of stream) and writes only the len bytes actually read, so
     * a final partial chunk is not padded: a 1324-byte image is written as 1024 bytes and then
     * 300.
     */
    private void copyStream(InputStream in, OutputStream out) throws IOException {
        byte buf[] = new byte[1024];
        int len;
        while ((len = in.read(buf)) != -1) out.write(buf, 0, len);
    }

    public Bitmap loadBitmap(String fileurl) throws IOException {
        Bitmap mBitmap = null;
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            URL url = new URL(fileurl);
            in = new BufferedInputStream(url.openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copyStream(in, out);
            // Pushes the last buffered bytes (up to 1024) into dataStream before toByteArray;
            // without this the end of the image would be missing.
            out.flush();
            final byte[] data = dataStream.toByteArray();
            // decodeByteArray yields null for bytes it cannot decode, and withWhiteBackground
            // returns that null unchanged.
            mBitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            mBitmap = withWhiteBackground(mBitmap);
            return mBitmap;
        } catch (java.io.IOException e) {
            Log.i("", "GetLocalOrNetBitmap:" + e.toString());
            e.printStackTrace();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
        return mBitmap;
    }

    public Bitmap withWhiteBackground(Bitmap input) {
        if (input == null)
            return null;
        // The result is filled with white first and the input is drawn over it at the origin, so
        // the input's transparent pixels come out white; the method returns a new bitmap.
        Bitmap result = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawColor(context.getResources().getColor(android.R.color.white));//指定图片背景色为白色
        canvas.drawBitmap(input, 0, 0, new Paint());//作图
        return result;
    }
}
