/*
 * Parcelable tag node read from JSON under several alternate key names, holding an id, a name, an
 * optional parent id and nested child tags, plus two mutable selection flags.
 */
package com.raldeto.ufs.ui

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import kotlinx.android.parcel.Parcelize

@Parcelize
class SimpleTagDto(@SerializedName("id", alternate = ["categoryId"]) val id: Long,
				   @SerializedName("name", alternate = ["tagName", "cateName", "categoryName"]) val name: String,
				   @SerializedName("childTags", alternate = ["nextCategoryList", "programCategories"]) var childTags: MutableList<SimpleTagDto>? = null,
				   @SerializedName("parentId", alternate = ["topId"]) val parentId: Long? = null,
				   var isSelected: Boolean = false,
				   var isSelectedAllChild: Boolean = false) : Parcelable
