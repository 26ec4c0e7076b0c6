package com.raldeto.ufs.ui.user.rank

/**
 * 排行榜实体
 * */
class RankingDto
