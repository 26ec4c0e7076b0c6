/*
 * Declares an empty class with no properties or behavior.
 */
package com.raldeto.ufs.ui.ability.detail

class AbilityCenterScoreDto
