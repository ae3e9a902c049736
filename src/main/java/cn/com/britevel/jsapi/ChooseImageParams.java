/*
 * Holds the options a web page sends when it asks for images: how many to take, how results come
 * back, which sources to offer, one compression setting, an ordered chain of compression steps,
 * and crop settings. JsApiRegister fills it from the request JSON with fastjson, then reads it to
 * pick album, camera or a chooser dialog and to process the chosen files. Nested beans group the
 * compression and crop options; a group missing from the JSON stays null, and primitive fields
 * default to zero or false.
 */
package cn.com.britevel.jsapi;

import java.util.List;

public class ChooseImageParams {
    /**
     * Upper limit handed both to the album selector as its maximum selection and to the camera as
     * its maximum number of photos.
     */
    private int count;
    /**
     * A value of 1 returns the chosen file paths as imageIds; any other value decodes each file
     * and returns Base64 strings under images.
     */
    private int returnType;
    /**
     * Exactly one entry, album or camera, opens that source directly; a null list or any other
     * size shows the chooser dialog instead.
     */
    private List<String> sourceType;
    /**
     * Single compression setting, consulted only when compressStep does not apply.
     */
    private CompressInfoBean compressInfo;
    /**
     * Takes precedence over compressInfo when its flag is set and its steps list has at least one
     * entry.
     */
    private CompressStepBean compressStep;
    private EditorInfoBean editorInfo;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getReturnType() {
        return returnType;
    }

    public void setReturnType(int returnType) {
        this.returnType = returnType;
    }

    public CompressInfoBean getCompressInfo() {
        return compressInfo;
    }

    public void setCompressInfo(CompressInfoBean compressInfo) {
        this.compressInfo = compressInfo;
    }

    public CompressStepBean getCompressStep() {
        return compressStep;
    }

    public void setCompressStep(CompressStepBean compressStep) {
        this.compressStep = compressStep;
    }

    public EditorInfoBean getEditorInfo() {
        return editorInfo;
    }

    public void setEditorInfo(EditorInfoBean editorInfo) {
        this.editorInfo = editorInfo;
    }

    public List<String> getSourceType() {
        return sourceType;
    }

    public void setSourceType(List<String> sourceType) {
        this.sourceType = sourceType;
    }

    public static class CompressInfoBean {
        private boolean isCompressed;
        /**
         * 1 means quality, 2 scale and 3 target size; any other code adds nothing for that file.
         */
        private int compressType;
        /**
         * Read as a double, with empty treated as 1. Example: 0.8 with type 1 gives quality 80,
         * and 0.5 with type 2 gives divisor 2.
         */
        private String compressPara;

        public boolean isIsCompressed() {
            return isCompressed;
        }

        public void setIsCompressed(boolean isCompressed) {
            this.isCompressed = isCompressed;
        }

        public int getCompressType() {
            return compressType;
        }

        public void setCompressType(int compressType) {
            this.compressType = compressType;
        }

        public String getCompressPara() {
            return compressPara;
        }

        public void setCompressPara(String compressPara) {
            this.compressPara = compressPara;
        }
    }

    public static class CompressStepBean {
        private boolean isCompressed;
        private List<StepsBean> steps;

        public boolean isIsCompressed() {
            return isCompressed;
        }

        public void setIsCompressed(boolean isCompressed) {
            this.isCompressed = isCompressed;
        }

        public List<StepsBean> getSteps() {
            return steps;
        }

        public void setSteps(List<StepsBean> steps) {
            this.steps = steps;
        }

        public static class StepsBean {
            /**
             * Same codes as compressInfo plus 4, which resizes to compressPara by compressPara2;
             * unknown codes leave the image unchanged.
             */
            private int compressType;
            /**
             * An empty value or "0" makes the whole step be skipped.
             */
            private String compressPara;
            private String compressPara2;

            public int getCompressType() {
                return compressType;
            }

            public void setCompressType(int compressType) {
                this.compressType = compressType;
            }

            public String getCompressPara() {
                return compressPara;
            }

            public void setCompressPara(String compressPara) {
                this.compressPara = compressPara;
            }

            public String getCompressPara2() {
                return compressPara2;
            }

            public void setCompressPara2(String compressPara2) {
                this.compressPara2 = compressPara2;
            }
        }
    }

    public static class EditorInfoBean {
        private boolean enableEditMode;
        /**
         * Passed on as the tailor width, together with cropHeight, only when editorInfo is
         * present.
         */
        private int cropWidth;
        private int cropHeight;

        public boolean isEnableEditMode() {
            return enableEditMode;
        }

        public void setEnableEditMode(boolean enableEditMode) {
            this.enableEditMode = enableEditMode;
        }

        public int getCropWidth() {
            return cropWidth;
        }

        public void setCropWidth(int cropWidth) {
            this.cropWidth = cropWidth;
        }

        public int getCropHeight() {
            return cropHeight;
        }

        public void setCropHeight(int cropHeight) {
            this.cropHeight = cropHeight;
        }
    }
}
