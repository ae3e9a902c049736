/*
 * Scores face embeddings by cosine similarity and picks the best match among stored ones.
 */
package siren.ocean.recognize.util;

public class SimilarUtil {

    //the larger, the better
    public static float[] distanceArray(float[] embedding1, float[][]embedding2) {
        // Starting at 0 means an empty list, or one with no positive score, returns {0, 0}; ties
        // keep the earlier index. Scores 0.2, 0.9, 0.5 give {1, 0.9}.
        float max = 0;
        int index = 0;
        for (int i = 0; i < embedding2.length; i++) {
            float previousNum = distance(embedding1, embedding2[i]);
            if (previousNum > max) {
                max = previousNum;
                index = i;
            }
        }
        return new float[]{index, max};
    }

    public static float distance(float[] embedding1, float[] embedding2) {
        float distance = 0.f;
        float embedding1Modulus = 0.f;
        float embedding2Modulus = 0.f;
        // Loops over embedding2's length, so embedding1 must be at least as long; a zero vector
        // makes the result 0/0, which is NaN.
        for (int i = 0; i < embedding2.length; ++i) {
            embedding1Modulus += embedding1[i] * embedding1[i];
            embedding2Modulus += embedding2[i] * embedding2[i];
            distance += embedding2[i] * embedding1[i];
        }
        float modulus = (float) (Math.sqrt(embedding2Modulus) * Math.sqrt(embedding1Modulus));
        return distance / modulus;
    }
}
