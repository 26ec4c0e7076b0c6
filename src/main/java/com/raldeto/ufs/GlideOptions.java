package com.raldeto.ufs;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type: {@link GlideRequests} stores every default option as one of
 * these.
 */
public final class GlideOptions extends RequestOptions {
}
