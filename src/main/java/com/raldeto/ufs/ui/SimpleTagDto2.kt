/*
 * Tag node with an optional code, a name, optional child tags and a mutable selection flag.
 */
package com.raldeto.ufs.ui

class SimpleTagDto2(
		val tag: String? = null,
		val name: String,
		var childTags: List<SimpleTagDto2>? = null,
		var isSelected: Boolean = false)
