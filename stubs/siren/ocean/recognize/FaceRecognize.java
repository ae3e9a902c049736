/*
 * Replacement for the native face engine behind siren.ocean.recognize.FaceRecognize (its native
 * library and models are not in the project and no registry serves them). Pure Java and
 * deterministic: a frame whose central region shows enough contrast counts as one face in that
 * region, {1, left, top, right, bottom}; a flat frame has none, {0}. The feature is the 8 x 16
 * grid of mean brightness over the face box, centred and normalised, so one picture matches itself
 * and pictures of other content score low.
 */
package siren.ocean.recognize;

import android.content.res.AssetManager;

public class FaceRecognize {
    private static final FaceRecognize INSTANCE = new FaceRecognize();
    private static final double MIN_CONTRAST = 12;

    public static FaceRecognize getInstance() {
        return INSTANCE;
    }

    /**
     * Always returns true and never reads the AssetManager: nothing is loaded here, whereas the
     * native engine loads its face models in this call.
     */
    public boolean initModels(AssetManager assetManager) {
        return true;
    }

    /**
     * Empty body: the detector and features here are plain Java and keep no native state, so there
     * is nothing to free.
     */
    public void faceDeInit() {
    }

    /**
     * @param mode 0: NV21 frame, 1: RGBA pixels
     */
    public int[] detectFace(byte[] pixels, int width, int height, int mode) {
        if (pixels == null || width <= 0 || height <= 0) {
            return null;
        }
        int size = Math.min(width, height) * 3 / 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        double sum = 0;
        double sumSq = 0;
        int n = 0;
        for (int y = top; y < top + size; y += 4) {
            for (int x = left; x < left + size; x += 4) {
                double l = luminance(pixels, width, x, y, mode);
                sum += l;
                sumSq += l * l;
                n++;
            }
        }
        double mean = sum / n;
        double std = Math.sqrt(Math.max(0, sumSq / n - mean * mean));
        if (std < MIN_CONTRAST) {
            return new int[]{0};
        }
        return new int[]{1, left, top, left + size, top + size};
    }

    public float[] featureExtract(byte[] pixels, int width, int height, int[] faceInfo, int mode) {
        int rows = 16;
        int cols = 8;
        float[] feature = new float[rows * cols];
        int boxW = faceInfo[3] - faceInfo[1];
        int boxH = faceInfo[4] - faceInfo[2];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                double sum = 0;
                int n = 0;
                int y0 = faceInfo[2] + r * boxH / rows;
                int y1 = faceInfo[2] + (r + 1) * boxH / rows;
                int x0 = faceInfo[1] + c * boxW / cols;
                int x1 = faceInfo[1] + (c + 1) * boxW / cols;
                for (int y = y0; y < y1; y += 2) {
                    for (int x = x0; x < x1; x += 2) {
                        sum += luminance(pixels, width, x, y, mode);
                        n++;
                    }
                }
                feature[r * cols + c] = n == 0 ? 0 : (float) (sum / n);
            }
        }
        double mean = 0;
        for (float v : feature) {
            mean += v;
        }
        mean /= feature.length;
        double norm = 0;
        for (int i = 0; i < feature.length; i++) {
            feature[i] -= (float) mean;
            norm += feature[i] * feature[i];
        }
        norm = Math.sqrt(norm);
        for (int i = 0; i < feature.length; i++) {
            feature[i] = norm == 0 ? 1f / feature.length : (float) (feature[i] / norm);
        }
        return feature;
    }

    private static double luminance(byte[] pixels, int width, int x, int y, int mode) {
        if (mode == 0) {
            return pixels[y * width + x] & 0xFF;
        }
        int i = (y * width + x) * 4;
        return 0.299 * (pixels[i] & 0xFF) + 0.587 * (pixels[i + 1] & 0xFF) + 0.114 * (pixels[i + 2] & 0xFF);
    }
}
