/*
 * Replacement for the BigImageViewPager image preview library (cc.shinichi.library), which no
 * reachable registry serves: one image to preview.
 */
package cc.shinichi.library.bean;

import java.io.Serializable;

public class ImageInfo implements Serializable {
    private String originUrl;

    public String getOriginUrl() { return originUrl; }
    public void setOriginUrl(String originUrl) { this.originUrl = originUrl; }
}
