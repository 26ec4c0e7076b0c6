/*
 * Builds, on first use of the object, a fixed table from bracketed text codes to drawable resource
 * ids, then splits it into keyboard pages. The map is filled first, and the pages are derived from
 * it in insertion order, so both follow the same sequence. Each page holds up to 20 emojis, and a
 * full page is closed by an extra DELETE entry carrying the backspace icon. Callers only read the
 * public map and page list, and nothing changes them after init.
 */
package com.raldeto.ufs.lib.widget.emoji

import com.raldeto.ufs.lib.R

object CustomEmoji {
    /**
     * Insertion-ordered map (mutableMapOf keeps the order keys were put in), which fixes the order
     * emojis take on the pages; putting an existing key again would replace its drawable but keep
     * its first position, so the key would still appear once.
     */
    private val mutableEmojiMap = mutableMapOf<String, Int>()
    /**
     * Pages under construction; the inner lists are appended to only while init runs.
     */
    private val mutableEmojiPageList = mutableListOf<MutableList<Emoji>>()

    /**
     * Read-only typed views of the same collections, not copies, so a lookup such as "[OK]" to
     * R.drawable.emoji_1060 sees exactly what init stored.
     */
    val emojiMap: Map<String, Int> = mutableEmojiMap
    /**
     * Each inner list is one keyboard page: 21 items when full, the last being the DELETE entry,
     * which never appears in emojiMap.
     */
    val emojiPageList: List<List<Emoji>> = mutableEmojiPageList

    /**
     * Every entry must be put before the paging loop below, since that loop walks emojiMap once
     * and never revisits it.
     */
    init {
        mutableEmojiMap["[微笑]"] = R.drawable.emoji_1001
        mutableEmojiMap["[呲牙]"] = R.drawable.emoji_1002
        mutableEmojiMap["[苦笑]"] = R.drawable.emoji_1003
        mutableEmojiMap["[眯眼]"] = R.drawable.emoji_1005
        mutableEmojiMap["[挤眼]"] = R.drawable.emoji_1006
        mutableEmojiMap["[光圈]"] = R.drawable.emoji_1007
        mutableEmojiMap["[猫脸]"] = R.drawable.emoji_1008
        mutableEmojiMap["[挑逗]"] = R.drawable.emoji_1009
        mutableEmojiMap["[开心]"] = R.drawable.emoji_1010
        mutableEmojiMap["[无奈]"] = R.drawable.emoji_1011
        mutableEmojiMap["[色]"] = R.drawable.emoji_1012
        mutableEmojiMap["[眼镜]"] = R.drawable.emoji_1013
        mutableEmojiMap["[歪嘴]"] = R.drawable.emoji_1014
        mutableEmojiMap["[呆呆]"] = R.drawable.emoji_1015
        mutableEmojiMap["[斜眼]"] = R.drawable.emoji_1017
        mutableEmojiMap["[汗]"] = R.drawable.emoji_1018
        mutableEmojiMap["[叹气]"] = R.drawable.emoji_1019
        mutableEmojiMap["[变形]"] = R.drawable.emoji_1021
        mutableEmojiMap["[飞吻]"] = R.drawable.emoji_1022
        mutableEmojiMap["[亲亲]"] = R.drawable.emoji_1023
        mutableEmojiMap["[吐舌]"] = R.drawable.emoji_1024
        mutableEmojiMap["[悲伤]"] = R.drawable.emoji_1025
        mutableEmojiMap["[难过]"] = R.drawable.emoji_1026
        mutableEmojiMap["[愤怒]"] = R.drawable.emoji_1027
        mutableEmojiMap["[感冒]"] = R.drawable.emoji_1028
        mutableEmojiMap["[闭眼]"] = R.drawable.emoji_1029
        mutableEmojiMap["[生气]"] = R.drawable.emoji_1030
        mutableEmojiMap["[冷汗]"] = R.drawable.emoji_1031
        mutableEmojiMap["[害怕]"] = R.drawable.emoji_1032
        mutableEmojiMap["[委屈]"] = R.drawable.emoji_1033
        mutableEmojiMap["[鼻涕]"] = R.drawable.emoji_1034
        mutableEmojiMap["[哇哇]"] = R.drawable.emoji_1035
        mutableEmojiMap["[高兴]"] = R.drawable.emoji_1036
        mutableEmojiMap["[大哭]"] = R.drawable.emoji_1037
        mutableEmojiMap["[呆萌]"] = R.drawable.emoji_1038
        mutableEmojiMap["[流汗]"] = R.drawable.emoji_1039
        mutableEmojiMap["[惊恐]"] = R.drawable.emoji_1040
        mutableEmojiMap["[囧]"] = R.drawable.emoji_1041
        mutableEmojiMap["[睡觉]"] = R.drawable.emoji_1042
        mutableEmojiMap["[瞌睡]"] = R.drawable.emoji_1043
        mutableEmojiMap["[口罩]"] = R.drawable.emoji_1044
        mutableEmojiMap["[捂眼]"] = R.drawable.emoji_1045
        mutableEmojiMap["[猴子]"] = R.drawable.emoji_1046
        mutableEmojiMap["[捂嘴]"] = R.drawable.emoji_1047
        mutableEmojiMap["[黑脸]"] = R.drawable.emoji_1048
        mutableEmojiMap["[幽灵]"] = R.drawable.emoji_1049
        mutableEmojiMap["[外星人]"] = R.drawable.emoji_1050
        mutableEmojiMap["[圣诞老人]"] = R.drawable.emoji_1051
        mutableEmojiMap["[天使]"] = R.drawable.emoji_1052
        mutableEmojiMap["[大眼]"] = R.drawable.emoji_1053
        mutableEmojiMap["[耳朵]"] = R.drawable.emoji_1054
        mutableEmojiMap["[鼻子]"] = R.drawable.emoji_1055
        mutableEmojiMap["[唇齿]"] = R.drawable.emoji_1056
        mutableEmojiMap["[上指]"] = R.drawable.emoji_1057
        mutableEmojiMap["[拳头]"] = R.drawable.emoji_1058
        mutableEmojiMap["[手掌]"] = R.drawable.emoji_1059
        mutableEmojiMap["[OK]"] = R.drawable.emoji_1060
        mutableEmojiMap["[强]"] = R.drawable.emoji_1061
        mutableEmojiMap["[弱鸡]"] = R.drawable.emoji_1062
        mutableEmojiMap["[鼓掌]"] = R.drawable.emoji_1063
        mutableEmojiMap["[握拳]"] = R.drawable.emoji_1064
        mutableEmojiMap["[举手]"] = R.drawable.emoji_1065
        mutableEmojiMap["[胜利]"] = R.drawable.emoji_1066
        mutableEmojiMap["[红心]"] = R.drawable.emoji_1067
        mutableEmojiMap["[玫瑰]"] = R.drawable.emoji_1068
        mutableEmojiMap["[礼物]"] = R.drawable.emoji_1069
        mutableEmojiMap["[蛋糕]"] = R.drawable.emoji_1070
        mutableEmojiMap["[彩带]"] = R.drawable.emoji_1071
        mutableEmojiMap["[气球]"] = R.drawable.emoji_1072
        mutableEmojiMap["[奶瓶]"] = R.drawable.emoji_1073
        mutableEmojiMap["[啤酒]"] = R.drawable.emoji_1074
        mutableEmojiMap["[雪糕]"] = R.drawable.emoji_1075
        mutableEmojiMap["[面条]"] = R.drawable.emoji_1076
        mutableEmojiMap["[汉堡]"] = R.drawable.emoji_1077
        mutableEmojiMap["[苹果]"] = R.drawable.emoji_1078
        mutableEmojiMap["[西瓜]"] = R.drawable.emoji_1079
        mutableEmojiMap["[咖啡]"] = R.drawable.emoji_1080
        mutableEmojiMap["[太阳]"] = R.drawable.emoji_1081
        mutableEmojiMap["[云彩]"] = R.drawable.emoji_1082
        mutableEmojiMap["[火苗]"] = R.drawable.emoji_1083
        mutableEmojiMap["[便便]"] = R.drawable.emoji_1084
        mutableEmojiMap["[炸弹]"] = R.drawable.emoji_1085
        mutableEmojiMap["[章鱼]"] = R.drawable.emoji_1086
        mutableEmojiMap["[老虎]"] = R.drawable.emoji_1087
        mutableEmojiMap["[小狗]"] = R.drawable.emoji_1088
        mutableEmojiMap["[猪头]"] = R.drawable.emoji_1089
        mutableEmojiMap["[熊猫]"] = R.drawable.emoji_1090
        mutableEmojiMap["[飞机]"] = R.drawable.emoji_1091
        mutableEmojiMap["[火车]"] = R.drawable.emoji_1092
        mutableEmojiMap["[汽车]"] = R.drawable.emoji_1093
        mutableEmojiMap["[自行车]"] = R.drawable.emoji_1094
        mutableEmojiMap["[麦克风]"] = R.drawable.emoji_1095
        mutableEmojiMap["[足球]"] = R.drawable.emoji_1096
        mutableEmojiMap["[篮球]"] = R.drawable.emoji_1097
        mutableEmojiMap["[皇冠]"] = R.drawable.emoji_1098
        mutableEmojiMap["[碰撞]"] = R.drawable.emoji_1099
        mutableEmojiMap["[时钟]"] = R.drawable.emoji_1100
        mutableEmojiMap["[电话]"] = R.drawable.emoji_1101
        mutableEmojiMap["[注意]"] = R.drawable.emoji_1102
        mutableEmojiMap["[禁止]"] = R.drawable.emoji_1103

        // Transform emojiMap into pages of 20 emojis
        emojiMap.forEach { (key, value) ->
            if (mutableEmojiPageList.isEmpty() || mutableEmojiPageList.last().size == 21) {
                // A page counts as full at 21 items (20 emojis plus DELETE), so the next emoji
                // opens a new page; the isEmpty check opens the very first one.
                mutableEmojiPageList.add(mutableListOf())
            }
            // This is either the page just added or the one still under 21 items.
            val page = mutableEmojiPageList.last()
            page.add(Emoji(key, value))
            // Reaching exactly 20 emojis closes the page with DELETE. Worked: the 100 entries
            // above give five pages of 20, each ending in DELETE; with 45 entries the third page
            // would hold 5 emojis and no DELETE, because the check fires only at 20.
            if (page.size == 20) {
                // "DELETE" is not bracketed like the emoji codes and is not in emojiMap, so it
                // cannot clash with a text code.
                page.add(Emoji("DELETE", R.drawable.icon_backspace))
            }
        }
    }
}
