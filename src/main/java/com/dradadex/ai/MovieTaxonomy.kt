/*
 * Holds a fixed catalogue of film style presets, split into a live-action list and an animation
 * list, plus a list of project type labels. Callers read the lists directly or pick one through
 * stylesFor. styleFor turns a free title into a preset by trying the title, then an alias table,
 * then a default for a category. The lists are read-only vals created when the object is first
 * used, so no call order is needed.
 */
package com.dradadex.ai

object MovieTaxonomy {
    /**
     * Plain labels with no link to the style lists, although "院线电影" also appears as an alias key
     * below.
     */
    val types = listOf("院线电影", "网剧", "短剧", "动画电影", "纪录片", "广告片")

    /**
     * Thirteen entries, all in the DRAMA category. Arguments are positional: category, title (the
     * only text styleFor compares), a dotted tag line, two .png file names and a long descriptive
     * text. Titles must stay unique across both lists, because lookup returns the first match.
     */
    val dramaStyles: List<FilmStyle> = listOf(
        FilmStyle(StyleCategory.DRAMA, "东方玄幻史诗", "仙门 · 灵气 · 巨构", "drama_03_guzhuangxianxia.png", "style_05_fantasy.png", "东方玄幻真人电影，仙门宗族、王府巨构、灵气法阵、冷金色史诗光影；中国/东亚人物骨相，中式服饰与甲胄，宏大空间和真实法术互动。"),
        FilmStyle(StyleCategory.DRAMA, "古装权谋宫廷", "宫城 · 礼制 · 暗流", "drama_01_jinpinguzhuang.png", "style_13_ancient.png", "高规格古装权谋剧，宫城殿宇、礼制服饰、烛火与屏风、克制表演；构图稳重，低饱和金黑色调，强调权力压迫和人物眼神。"),
        FilmStyle(StyleCategory.DRAMA, "新武侠江湖", "竹林 · 轻功 · 快意", "drama_17_shaoshiwuxia.png", "style_01_wuxia.png", "新派武侠真人电影，竹林、客栈、山道、雨夜屋檐、刀剑与轻功；镜头干净凌厉，动作连贯，服装有布料重量和江湖尘土。"),
        FilmStyle(StyleCategory.DRAMA, "民国风云悬疑", "租界 · 雨夜 · 谍影", "drama_07_yinyishashou.png", "style_14_republican.png", "民国悬疑谍战，雨夜街巷、旧上海租界、旗袍长衫、霓虹招牌、烟雾和暗杀追踪；黑金冷绿调，胶片颗粒，压迫感强。"),
        FilmStyle(StyleCategory.DRAMA, "都市现实情感", "生活 · 人物 · 克制", "drama_16_wangjiawei.png", "style_19_arthouse.png", "现代都市现实主义，真实公寓、街边、办公室、医院或车站；自然光、手持纪实感、细腻表演，重点呈现人物关系和情绪变化。"),
        FilmStyle(StyleCategory.DRAMA, "都市犯罪悬疑", "追踪 · 暗巷 · 压迫", "drama_09_juemingdusi.png", "style_15_crime.png", "现代犯罪悬疑，审讯室、雨夜巷道、监控屏、警灯、冷峻城市夜景；高反差光影，紧张调度，人物表演克制真实。"),
        FilmStyle(StyleCategory.DRAMA, "现代动作谍战", "追车 · 枪战 · 高压", "drama_07_yinyishashou.png", "style_15_crime.png", "现代动作谍战电影，追车、潜入、枪战、近身搏斗和战术装备；镜头运动清晰有冲击，真实物理破坏，避免游戏过场质感。"),
        FilmStyle(StyleCategory.DRAMA, "硬核科幻太空", "飞船 · 工业 · 冷光", "drama_12_nuolan.png", "style_20_spaceopera.png", "硬核科幻真人电影，太空舱、轨道城市、工业机械、蓝白冷光、失重和真实材质；科技细节可信，镜头克制宏大。"),
        FilmStyle(StyleCategory.DRAMA, "赛博未来都市", "霓虹 · 雨夜 · 义体", "drama_18_zhenrensaiboping.png", "style_03_cyberpunk.png", "赛博朋克真人城市，霓虹雨夜、巨型广告、义体设备、地下街区和高楼峡谷；紫蓝青绿霓虹反射，潮湿空气，人物造型冷峻。"),
        FilmStyle(StyleCategory.DRAMA, "末日废土生存", "荒原 · 残骸 · 生存", "drama_06_sibadashishi.png", "style_12_apocalypse.png", "末日废土真人电影，荒原、废城、机械残骸、沙尘暴、防护装备和生存营地；粗粝质感，低饱和暖灰色调，强调资源匮乏和压迫。"),
        FilmStyle(StyleCategory.DRAMA, "惊悚怪谈恐怖", "禁地 · 阴影 · 民俗", "drama_14_daweilinqi.png", "style_07_horror.png", "东方怪谈惊悚，旧宅、祠堂、山村、雾林、符纸和民俗禁忌；阴影层次丰富，声音压迫，少量超自然元素服务剧情。"),
        FilmStyle(StyleCategory.DRAMA, "史诗战争群像", "战场 · 军阵 · 烟尘", "drama_02_zhangyimou.png", "style_10_epicwar.png", "史诗战争真人电影，大规模军阵、战旗、烟尘、攻城器械和群像调度；广角纵深、真实盔甲材质、清晰战术空间。"),
        FilmStyle(StyleCategory.DRAMA, "纪实纪录片", "真实 · 观察 · 现场", "drama_05_yuanxiandianying.png", "style_19_arthouse.png", "纪录片观察风格，真实地点、自然光、采访/跟拍/环境细节，镜头不夸张，强调可信现场感和信息清晰。")
    )

    /**
     * Eighteen entries, all in the ANIME category, with the same argument order as dramaStyles.
     * Several titles here, such as 水墨剪纸 and 羊毛毡, are also keys in styleTitleAliases.
     */
    val animeStyles: List<FilmStyle> = listOf(
        FilmStyle(StyleCategory.ANIME, "国风 3D", "玄幻 · 角色 · 大场面", "anime_02_guofeng3d.png", "style_05_fantasy.png", "国产国风 3D 动画电影，东方玄幻角色、黑发东亚面孔、中式服饰、仙门巨构和高质量 CG 特效；避免欧美 3D 卡通脸。"),
        FilmStyle(StyleCategory.ANIME, "国风二维水墨", "留白 · 山水 · 气韵", "anime_06_yinghushuimo.png", "style_02_cartoon.png", "国风二维动画，水墨山水、留白构图、宣纸纹理、淡彩人物和东方气韵；动作轻盈，画面有诗意和层次。"),
        FilmStyle(StyleCategory.ANIME, "国漫热血三渲二", "战斗 · 光效 · 爽点", "anime_12_cishidaisanxuan.png", "style_11_superhero.png", "高燃国漫三渲二，清晰角色轮廓、动态镜头、能量光效、夸张但可读的战斗动作；节奏强，适合爽点和大招。"),
        FilmStyle(StyleCategory.ANIME, "电影级二维动画", "流畅 · 情绪 · 光影", "anime_03_kyoto.png", "style_17_youth.png", "电影级二维动画，细腻人物表演、真实环境光、流畅手绘运动和完整场景调度；不限定日漫脸，按故事地域决定人物体系。"),
        FilmStyle(StyleCategory.ANIME, "暗黑厚涂动画", "油画 · 阴影 · 史诗", "anime_04_arcane.png", "style_09_noir.png", "暗黑厚涂动画，油画笔触、强阴影、粗粝材质、工业或奇幻场景；角色表情强烈，适合史诗、犯罪和压迫叙事。"),
        FilmStyle(StyleCategory.ANIME, "机甲科幻动画", "机械 · 太空 · 战斗", "anime_01_3dgame.png", "style_20_spaceopera.png", "机甲科幻动画，机械结构清晰、太空港、驾驶舱、能量武器和高速战斗；金属材质、冷光、镜头运动有重量。"),
        FilmStyle(StyleCategory.ANIME, "赛博动画", "霓虹 · 城市 · 动作", "anime_15_dongsaibopeng.png", "style_03_cyberpunk.png", "赛博朋克动画，霓虹城市、雨夜反射、义体设备、街头帮派和高速动作；色彩强烈但空间清晰。"),
        FilmStyle(StyleCategory.ANIME, "奇幻冒险动画", "异境 · 旅途 · 魔法", "anime_13_jibuli.png", "style_05_fantasy.png", "奇幻冒险动画，广阔自然、古老遗迹、旅途伙伴、魔法生态和温暖光影；适合成长、探索和轻史诗。"),
        FilmStyle(StyleCategory.ANIME, "儿童合家欢 3D", "圆润 · 明亮 · 温暖", "anime_05_meishi3d.png", "style_18_kidsanim.png", "儿童合家欢 3D 动画，圆润造型、明亮色彩、柔和材质、表情友好；动作清楚，氛围温暖安全。"),
        FilmStyle(StyleCategory.ANIME, "美式卡通冒险", "夸张 · 节奏 · 喜剧", "anime_10_rijingsong.png", "style_16_comedy.png", "美式卡通冒险，夸张表情、弹性动作、明快喜剧节奏和清晰轮廓；适合轻松冒险，不用于国风玄幻项目。"),
        FilmStyle(StyleCategory.ANIME, "手作定格动画", "黏土 · 毛毡 · 质感", "anime_09_nianturring.png", "style_18_kidsanim.png", "手作定格动画，黏土、毛毡、纸艺或微缩场景，材质可触摸，光影像实体摄影；动作有轻微定格节奏。"),
        FilmStyle(StyleCategory.ANIME, "黑白惊悚漫画", "线条 · 阴影 · 怪谈", "anime_17_yitengrunji.png", "style_07_horror.png", "黑白惊悚漫画动画，强线条、密集阴影、怪谈氛围、扭曲空间和压迫构图；适合恐怖、悬疑、心理故事。"),
        FilmStyle(StyleCategory.ANIME, "水墨剪纸", "传统 · 留白 · 民间", "anime_13_ink_papercut_hd_v1.png", "style_02_cartoon.png", "国风水墨剪纸动画，纸张纤维、镂空剪影、层叠平面与传统纹样；保留留白和墨色晕染，以纸偶关节和层叠景片表现运动，角色与环境统一为纸艺材质。"),
        FilmStyle(StyleCategory.ANIME, "羊毛毡", "手作 · 温暖 · 定格", "anime_14_needle_felt_hd_v1.png", "style_18_kidsanim.png", "羊毛毡手作定格动画，可见纤维、针毡纹理、微缩布景与柔和实体光影；人物造型温暖，动作有逐格停顿与真实材料形变，避免光滑塑料或普通写实CG。"),
        FilmStyle(StyleCategory.ANIME, "韩漫风格", "长条叙事 · 高颜值", "anime_15_webtoon_hd_v1.png", "style_17_youth.png", "韩式彩色条漫动画，干净线稿、平涂与柔和渐层、精致角色五官和现代服装；通过表情、目光、留白与分层视差组织叙事，保持角色和背景一致，不直接生成文字或漫画气泡。"),
        FilmStyle(StyleCategory.ANIME, "热血战斗", "高速 · 特效 · 燃点", "anime_16_action_hd_v1.png", "style_11_superhero.png", "日系二维热血战斗动画，清晰赛璐璐分层阴影、利落轮廓、动态透视、速度线和手绘能量特效；强调预备、接触、受力与收势，特效不遮住主要人物和动作因果，避免三维游戏过场或复刻具体作品角色。"),
        FilmStyle(StyleCategory.ANIME, "学院克苏鲁", "暗黑 · 怪谈 · 校园", "anime_17_cosmic_academy_hd_v1.png", "style_07_horror.png", "暗黑哥特学院怪诞动画，尖顶建筑、雾气、冷色月光与未知生物剪影；细密线条和绘画材质表现超现实空间与心理悬疑，保留连续场景和可辨人物，不自动转换为黑白漫画。"),
        FilmStyle(StyleCategory.ANIME, "90 日漫", "复古 · 胶片 · 怀旧", "anime_18_retro_cel_hd_v1.png", "style_02_cartoon.png", "90年代日系赛璐璐动画，手绘轮廓、有限色阶阴影、暖色胶片颗粒与绘制背景；保留经典二维人物比例和逐格运动节奏，服饰与年代根据原剧本决定，不自动套用既有动漫角色。")
    )

    /**
     * Maps an input title to a title in either list, regardless of category. For example, 韦斯安德森
     * goes to the animation style 美式卡通冒险 even when the caller passes the drama category title.
     * Keys must match exactly, including spaces, as in "3D 游戏感".
     */
    private val styleTitleAliases = mapOf(
        "精品古装" to "古装权谋宫廷",
        "张艺谋色彩" to "史诗战争群像",
        "古装仙侠" to "东方玄幻史诗",
        "精品短剧" to "都市现实情感",
        "院线电影" to "都市现实情感",
        "斯巴达史诗" to "史诗战争群像",
        "隐秘杀手" to "现代动作谍战",
        "权力史诗" to "古装权谋宫廷",
        "绝命毒师" to "都市犯罪悬疑",
        "韩剧偶像" to "都市现实情感",
        "黑泽明" to "新武侠江湖",
        "诺兰感" to "硬核科幻太空",
        "昆汀" to "都市犯罪悬疑",
        "大卫林奇" to "惊悚怪谈恐怖",
        "韦斯安德森" to "美式卡通冒险",
        "王家卫" to "都市现实情感",
        "少时武侠" to "新武侠江湖",
        "真人赛博朋克" to "赛博未来都市",
        "3D 游戏感" to "机甲科幻动画",
        "京都动画" to "电影级二维动画",
        "Arcane" to "暗黑厚涂动画",
        "美式 3D" to "儿童合家欢 3D",
        "樱花水墨" to "国风二维水墨",
        "水墨剪纸" to "国风二维水墨",
        "羊毛毡" to "手作定格动画",
        "黏土定格" to "手作定格动画",
        "日京松" to "电影级二维动画",
        "韩漫风格" to "电影级二维动画",
        "次时代三渲二" to "国漫热血三渲二",
        "吉卜力" to "奇幻冒险动画",
        "热血战斗" to "国漫热血三渲二",
        "东赛博朋克" to "赛博动画",
        "学院克苏鲁" to "黑白惊悚漫画",
        "伊藤润二" to "黑白惊悚漫画",
        "90 日漫" to "电影级二维动画"
    )

    /**
     * Builds a new concatenated list on every read, with drama entries first and animation entries
     * second. styleFor's category fallback depends on that order, because it picks the first
     * match.
     */
    val styles: List<FilmStyle> get() = dramaStyles + animeStyles

    /**
     * Any category other than DRAMA gets the animation list.
     */
    fun stylesFor(category: StyleCategory): List<FilmStyle> =
        if (category == StyleCategory.DRAMA) dramaStyles else animeStyles

    // Exact title first, then its alias, then the first style of the given category.
    fun styleFor(title: String, categoryTitle: String): FilmStyle? {
        // When the title is not an alias key, resolvedTitle equals the title, so the second search
        // below repeats the first and the category fallback decides.
        val resolvedTitle = styleTitleAliases[title] ?: title
        // An exact title match wins over an alias. For example, 水墨剪纸 returns its own animation
        // style, not the aliased 国风二维水墨. If neither title matches, the result is the first style
        // whose category title equals categoryTitle, which is 东方玄幻史诗 for drama or 国风 3D for
        // animation. It returns null only when no category title matches either.
        return styles.firstOrNull { it.title == title }
            ?: styles.firstOrNull { it.title == resolvedTitle }
            ?: styles.firstOrNull { it.category.title == categoryTitle }
    }
}
