/*
 * Declares an empty app-level module for Glide's annotation processor.
 */
package com.raldeto.ufs

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

@GlideModule
class UFSAppGlideModule : AppGlideModule()
