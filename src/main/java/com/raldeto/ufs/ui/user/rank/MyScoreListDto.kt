/*
 * Declares an empty class with no fields or methods.
 */
package com.raldeto.ufs.ui.user.rank

class MyScoreListDto
