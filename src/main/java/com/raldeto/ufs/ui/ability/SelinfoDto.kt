/*
 * Wraps a list of maps, each mapping string keys to lists of SimpleTagDto.
 */
package com.raldeto.ufs.ui.ability

import com.raldeto.ufs.ui.SimpleTagDto

class SelinfoDto(
    val selInfo: List<Map<String, List<SimpleTagDto>>>
)
