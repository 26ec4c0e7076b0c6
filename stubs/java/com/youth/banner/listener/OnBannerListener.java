// Stands in for com.youth.banner.listener.OnBannerListener of Banner 1.x (not served by any registry): a tap on the
// page showing image `position` (0-based index into the images).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
