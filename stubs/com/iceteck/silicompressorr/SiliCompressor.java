/*
 * Stand-in for SiliCompressor, a video transcoder that no registry serves. It does not transcode:
 * it writes a copy of the video into the destination folder and returns the copy's path.
 */
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.nio.file.Files;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    public String compressVideo(String videoFilePath, String destinationDir, int outWidth, int outHeight, int bitrate) throws URISyntaxException {
        File out = new File(destinationDir, "VIDEO_" + System.currentTimeMillis() + ".mp4");
        try {
            Files.copy(new File(videoFilePath).toPath(), out.toPath());
        } catch (IOException e) {
            throw new URISyntaxException(videoFilePath, "" + e.getMessage());
        }
        return out.getPath();
    }
}
