/*
 * Holds the speech language and Chinese dialect chosen for a resource, and derives from them what
 * the voice setup shows: display titles, whether a voice reference is optional, required or
 * unavailable, the matching notice, the recording guide and the sample text to read aloud. The
 * companion supplies the option lists, the per-language reading texts and from(), which rebuilds
 * settings from resource metadata. payload() writes the same keys back, so the two round-trip.
 * Every derived value is a getter, recomputed from the two constructor fields on each access.
 */
package com.dradadex.ai

import org.json.JSONObject

/**
 * The defaults are Chinese with Mandarin, the same values from() falls back to when metadata lacks
 * them.
 */
data class ResourceSpeechSettings(
    val language: String = "zh-CN",
    val chineseDialect: String = "普通话",
) {
    val languageTitle: String get() = languageDisplayTitle(language)
    val localizedChineseDialect: String get() = dialectDisplayTitle(chineseDialect)
    val isChinese: Boolean
        get() {
            // Codes are compared case-insensitively, so "zh", "ZH-TW" and "zh_hk" all count as
            // Chinese while "zhx" does not; the Chinese names and "Chinese" in any case also
            // match.
            val normalized = language.lowercase()
            return normalized == "zh" || normalized.startsWith("zh-") || normalized.startsWith("zh_") || normalized in setOf("中文", "汉语", "chinese")
        }

    /**
     * Non-Chinese settings send an empty speechDialect, but chineseSpeechDialect always carries
     * the stored dialect, so from() restores that dialect whatever the language.
     */
    fun payload(): JSONObject = JSONObject()
        .put("speechLanguage", language)
        .put("speechDialect", if (isChinese) chineseDialect else "")
        .put("chineseSpeechDialect", chineseDialect)

    /**
     * Branch order matters: each later test assumes the earlier ones failed, and the result drives
     * referenceNotice.
     */
    val referenceRequirement: String
        get() = when {
            // Hindi is tested first, so it is unavailable even though readingTexts has a Hindi
            // text.
            language == "hi" -> "unavailable"
            // Only the nine listed non-Chinese codes are optional; the rest, such as "es", "ru",
            // "ar", "th" or any unlisted code, are required.
            !isChinese -> if (language in setOf("en", "ja", "ko", "fr", "de", "pt", "it", "vi", "id")) {
                "optional"
            } else {
                "required"
            }
            // Exact matches only. This branch must stay above the next one: 川普（四川口音普通话） contains
            // 普通话 and would otherwise be required.
            chineseDialect in setOf("普通话", "川普（四川口音普通话）", "上海话", "粤语", "东北话", "重庆话", "陕西话", "云南话", "宁波话", "甘肃话") -> "optional"
            // Accented Mandarin variants without a built-in voice need a reference.
            chineseDialect != "普通话" && listOf("普通话", "川普", "港普").any { chineseDialect.contains(it) } -> "required"
            // substringBefore returns the whole string when there is no （, so "四川话" is compared
            // unchanged while "山西话（晋语）" becomes "山西话" and is required. Dialects reaching else,
            // such as 客家话, 北京话 or 闽南语, are unavailable.
            chineseDialect.substringBefore("（") in setOf(
                "山东话",
                "四川话",
                "河南话",
                "山西话",
                "湖南话",
                "湖北话",
                "贵州话",
                "江西话",
                "河北话",
                "宁夏话",
                "浙江话",
                "青岛话",
            ) -> "required"
            else -> "unavailable"
        }

    /**
     * Any requirement other than optional or required falls through to the unavailable text.
     */
    val referenceNotice: String
        get() = when (referenceRequirement) {
            "optional" -> dradaDexLocalized("已有可用音色，声音参考可选；复刻指定声音时再添加。")
            "required" -> dradaDexLocalized("当前没有对应的默认音色，请录音或上传已授权的声音参考。")
            else -> dradaDexLocalized("当前配音服务暂不支持此语言或方言，添加参考也无法启用，请更换选项。")
        }

    val readingText: String
        get() {
            if (isChinese) {
                // Chinese settings never consult readingTexts. Only 粤语 gets the Cantonese-worded
                // text; every other dialect, accented or not, reads the Mandarin one.
                return if (chineseDialect == "粤语") {
                    "朝早嘅阳光照入窗边，我拎起一杯暖水，慢慢行到门口。\n\n你今日准备去边度呀？唔使急，我哋一齐出发啦！\n\n路边啲树叶轻轻摇动，远处传嚟清脆嘅笑声。无论前面有几多变化，我都会认真听、自然讲，用自己平时嘅声音同你分享呢一刻。"
                } else {
                    "清晨的阳光洒在窗边，我端起一杯温水，慢慢走到门口。\n\n你今天准备去哪里呢？别着急，我们一起出发吧！\n\n路旁的树叶轻轻摇动，远处传来清脆的笑声。不管前面有多少变化，我都会认真倾听、自然表达，用自己平时的声音，和你分享这一刻。"
                }
            }
            // A non-Chinese code missing from readingTexts, e.g. "sw", falls back to English;
            // getValue cannot throw because "en" is a key.
            return readingTexts[language] ?: readingTexts.getValue("en")
        }

    /**
     * Each text has two blank-line breaks, giving three segments; trim drops the space several
     * texts keep before each break.
     */
    val readingSegments: List<String>
        get() = readingText.split("\n\n").map { it.trim() }

    val readingGuide: String
        get() {
            // This duration and speaker guidance is appended to every variant of the guide below.
            val guide = dradaDexLocalized("每段单独录制约 5–20 秒，可选录 1–3 段，总时长不超过 60 秒。单人、无音乐。")
            if (!isChinese) {
                // The template is localized before %1 is replaced, so the lookup sees the fixed
                // template rather than the filled sentence.
                return dradaDexLocalized("请用 %1 自然朗读。").replace("%1", languageTitle) + " " + guide
            }
            return when {
                // Exact Mandarin must be tested first, since "普通话" also passes the contains test
                // on the next branch.
                chineseDialect == "普通话" -> dradaDexLocalized("用平时说话的声音朗读。") + " " + guide
                // Accented Mandarin, e.g. 东北口音普通话 or 港普（粤语口音普通话）, keeps the Mandarin wording; true
                // dialects in the else branch may reword the text locally.
                listOf("普通话", "川普", "港普").any { chineseDialect.contains(it) } ->
                    dradaDexLocalized("保留普通话文字，用 %1 自然说；不用刻意夸张或纠正口音。").replace("%1", localizedChineseDialect) + " " + guide
                else -> dradaDexLocalized("用 %1 自然讲述，可将文字换成同样意思的当地说法，不必读成普通话。").replace("%1", localizedChineseDialect) + " " + guide
            }
        }

    companion object {
        /**
         * The first element of each pair is the code stored in language; the second is the Chinese
         * title that languageDisplayTitle localizes. This order is the order of
         * localizedLanguages.
         */
        val languages = listOf(
            "zh-CN" to "中文",
            "en" to "英语",
            "ja" to "日语",
            "ko" to "韩语",
            "fr" to "法语",
            "de" to "德语",
            "es" to "西班牙语",
            "pt" to "葡萄牙语",
            "ru" to "俄语",
            "it" to "意大利语",
            "ar" to "阿拉伯语",
            "hi" to "印地语",
            "th" to "泰语",
            "vi" to "越南语",
            "id" to "印尼语",
        )

        /**
         * Rebuilt on every access, so it reflects the current result of dradaDexLocalized.
         */
        val localizedLanguages: List<Pair<String, String>>
            get() = languages.map { (code, _) -> code to languageDisplayTitle(code) }

        /**
         * These are the exact strings stored in chineseDialect; referenceRequirement and
         * readingGuide compare against them, full-width brackets included.
         */
        val dialects = listOf(
            "普通话","山东普通话（山东口音）","川普（四川口音普通话）","东北口音普通话","河南口音普通话","陕西口音普通话","天津口音普通话","湖南口音普通话","上海口音普通话","港普（粤语口音普通话）","台湾口音普通话",
            "粤语","山东话","东北话","北京话","天津话","河北话","河南话","山西话（晋语）","陕西话","甘肃话","宁夏话","青海话","新疆汉语",
            "四川话","重庆话","云南话","贵州话","湖北话","武汉话","湖南话（湘语）","长沙话","江西话（赣语）","客家话",
            "上海话","苏州话","无锡话","宁波话","杭州话","温州话","南京话","扬州话","安徽话","徽州话",
            "广西汉语","桂林话","闽南语","台湾闽南语","潮汕话","福州话","莆仙话","海南话"
        )

        val localizedDialects: List<Pair<String, String>>
            get() = dialects.map { it to dialectDisplayTitle(it) }

        /**
         * A listed code uses its title; an unlisted code starting with "zh" in any case, e.g.
         * "zh-TW", becomes "中文"; any other unlisted code, e.g. "sw", is shown as the raw code. All
         * three results then pass through dradaDexLocalized.
         */
        fun languageDisplayTitle(code: String): String = (languages.firstOrNull { it.first == code }?.second ?: if (code.startsWith("zh", ignoreCase = true)) "中文" else code).let { dradaDexLocalized(it) }

        /**
         * Dialect titles are the stored strings passed straight through dradaDexLocalized.
         */
        fun dialectDisplayTitle(source: String): String = dradaDexLocalized(source)

        /**
         * Keyed by the same strings as dialects, in the same order, each paired with its
         * traditional-character form.
         */
        private val traditionalDialectNames = mapOf(
            "普通话" to "普通話",
            "山东普通话（山东口音）" to "山東普通話（山東口音）",
            "川普（四川口音普通话）" to "川普（四川口音普通話）",
            "东北口音普通话" to "東北口音普通話",
            "河南口音普通话" to "河南口音普通話",
            "陕西口音普通话" to "陝西口音普通話",
            "天津口音普通话" to "天津口音普通話",
            "湖南口音普通话" to "湖南口音普通話",
            "上海口音普通话" to "上海口音普通話",
            "港普（粤语口音普通话）" to "港普（粵語口音普通話）",
            "台湾口音普通话" to "台灣口音普通話",
            "粤语" to "粵語",
            "山东话" to "山東話",
            "东北话" to "東北話",
            "北京话" to "北京話",
            "天津话" to "天津話",
            "河北话" to "河北話",
            "河南话" to "河南話",
            "山西话（晋语）" to "山西話（晉語）",
            "陕西话" to "陝西話",
            "甘肃话" to "甘肅話",
            "宁夏话" to "寧夏話",
            "青海话" to "青海話",
            "新疆汉语" to "新疆漢語",
            "四川话" to "四川話",
            "重庆话" to "重慶話",
            "云南话" to "雲南話",
            "贵州话" to "貴州話",
            "湖北话" to "湖北話",
            "武汉话" to "武漢話",
            "湖南话（湘语）" to "湖南話（湘語）",
            "长沙话" to "長沙話",
            "江西话（赣语）" to "江西話（贛語）",
            "客家话" to "客家話",
            "上海话" to "上海話",
            "苏州话" to "蘇州話",
            "无锡话" to "無錫話",
            "宁波话" to "寧波話",
            "杭州话" to "杭州話",
            "温州话" to "溫州話",
            "南京话" to "南京話",
            "扬州话" to "揚州話",
            "安徽话" to "安徽話",
            "徽州话" to "徽州話",
            "广西汉语" to "廣西漢語",
            "桂林话" to "桂林話",
            "闽南语" to "閩南語",
            "台湾闽南语" to "台灣閩南語",
            "潮汕话" to "潮汕話",
            "福州话" to "福州話",
            "莆仙话" to "莆仙話",
            "海南话" to "海南話"
        )

        /**
         * Same keys as traditionalDialectNames, each paired with an English name.
         */
        private val englishDialectNames = mapOf(
            "普通话" to "Mandarin",
            "山东普通话（山东口音）" to "Shandong Mandarin",
            "川普（四川口音普通话）" to "Sichuan-accented Mandarin",
            "东北口音普通话" to "Northeastern Mandarin accent",
            "河南口音普通话" to "Henan Mandarin accent",
            "陕西口音普通话" to "Shaanxi Mandarin accent",
            "天津口音普通话" to "Tianjin Mandarin accent",
            "湖南口音普通话" to "Hunan Mandarin accent",
            "上海口音普通话" to "Shanghai Mandarin accent",
            "港普（粤语口音普通话）" to "Hong Kong Mandarin accent",
            "台湾口音普通话" to "Taiwan Mandarin accent",
            "粤语" to "Cantonese",
            "山东话" to "Shandong dialect",
            "东北话" to "Northeastern dialect",
            "北京话" to "Beijing dialect",
            "天津话" to "Tianjin dialect",
            "河北话" to "Hebei dialect",
            "河南话" to "Henan dialect",
            "山西话（晋语）" to "Shanxi dialect (Jin)",
            "陕西话" to "Shaanxi dialect",
            "甘肃话" to "Gansu dialect",
            "宁夏话" to "Ningxia dialect",
            "青海话" to "Qinghai dialect",
            "新疆汉语" to "Xinjiang Chinese",
            "四川话" to "Sichuan dialect",
            "重庆话" to "Chongqing dialect",
            "云南话" to "Yunnan dialect",
            "贵州话" to "Guizhou dialect",
            "湖北话" to "Hubei dialect",
            "武汉话" to "Wuhan dialect",
            "湖南话（湘语）" to "Hunan dialect (Xiang)",
            "长沙话" to "Changsha dialect",
            "江西话（赣语）" to "Jiangxi dialect (Gan)",
            "客家话" to "Hakka",
            "上海话" to "Shanghainese",
            "苏州话" to "Suzhou dialect",
            "无锡话" to "Wuxi dialect",
            "宁波话" to "Ningbo dialect",
            "杭州话" to "Hangzhou dialect",
            "温州话" to "Wenzhou dialect",
            "南京话" to "Nanjing dialect",
            "扬州话" to "Yangzhou dialect",
            "安徽话" to "Anhui dialect",
            "徽州话" to "Huizhou dialect",
            "广西汉语" to "Guangxi Chinese",
            "桂林话" to "Guilin dialect",
            "闽南语" to "Minnan",
            "台湾闽南语" to "Taiwanese Minnan",
            "潮汕话" to "Chaoshan dialect",
            "福州话" to "Fuzhou dialect",
            "莆仙话" to "Puxian dialect",
            "海南话" to "Hainanese"
        )

        /**
         * Keyed by every code in languages except zh-CN, whose texts are built into readingText.
         * Each value keeps the three paragraphs split by readingSegments.
         */
        val readingTexts = mapOf(
            "en" to "Morning sunlight falls beside the window. I take a sip of warm water and walk slowly to the door. \n\nWhere are you going today? No rush, let's go together! \n\nLeaves move gently in the breeze, and cheerful voices drift from the street. Whatever happens next, I will listen carefully and speak naturally, sharing this moment in my own voice.",
            "ja" to "朝の光が窓辺に差し込みます。私は温かい水を一口飲んで、ゆっくり玄関へ向かいます。\n\n今日はどこへ行きますか？急がなくても大丈夫、一緒に出かけましょう。\n\n風に木の葉が揺れ、遠くから明るい笑い声が聞こえます。いつもの自分の声で、この瞬間を自然に伝えたいと思います。",
            "ko" to "아침 햇살이 창가에 비칩니다. 따뜻한 물을 한 모금 마시고 천천히 문으로 걸어갑니다. \n\n오늘은 어디에 가나요? 서두르지 말고 함께 출발해요! \n\n나뭇잎이 바람에 살랑이고 멀리서 밝은 웃음소리가 들립니다. 언제나 귀 기울여 듣고 평소의 자연스러운 목소리로 이 순간을 전하고 싶습니다.",
            "fr" to "La lumière du matin entre par la fenêtre. Je bois un peu d'eau et marche vers la porte. \n\nOù vas-tu aujourd'hui ? Prenons notre temps et partons ensemble ! \n\nLes feuilles bougent dans le vent, des rires résonnent au loin. Je veux écouter avec attention et partager cet instant avec ma voix naturelle.",
            "de" to "Die Morgensonne scheint durch das Fenster. Ich trinke etwas Wasser und gehe langsam zur Tür. \n\nWohin gehst du heute? Keine Eile, gehen wir zusammen! \n\nDie Blätter bewegen sich im Wind, und in der Ferne hört man fröhliches Lachen. Ich möchte aufmerksam zuhören und diesen Moment mit meiner natürlichen Stimme teilen.",
            "es" to "La luz de la mañana entra por la ventana. Bebo un poco de agua y camino hacia la puerta. \n\n¿Adónde vas hoy? Sin prisa, ¡vamos juntos! \n\nLas hojas se mueven con el viento y se escuchan risas a lo lejos. Quiero escuchar con atención y compartir este momento con mi voz natural.",
            "pt" to "A luz da manhã entra pela janela. Bebo um pouco de água e caminho até a porta. \n\nAonde você vai hoje? Sem pressa, vamos juntos! \n\nAs folhas se movem com o vento e ouvimos risadas ao longe. Quero ouvir com atenção e compartilhar este momento com minha voz natural.",
            "ru" to "Утренний свет падает на окно. Я пью немного воды и медленно иду к двери. \n\nКуда ты сегодня собираешься? Не спеши, пойдём вместе! \n\nЛистья тихо колышутся на ветру, а вдали слышен весёлый смех. Я хочу внимательно слушать и говорить естественно, своим обычным голосом.",
            "it" to "La luce del mattino entra dalla finestra. Bevo un po' d'acqua e cammino verso la porta. \n\nDove vai oggi? Senza fretta, andiamo insieme! \n\nLe foglie si muovono nel vento e si sentono risate lontane. Voglio ascoltare con attenzione e condividere questo momento con la mia voce naturale.",
            "ar" to "يدخل ضوء الصباح من النافذة. أشرب قليلاً من الماء وأمشي بهدوء نحو الباب. \n\nإلى أين تذهب اليوم؟ لا داعي للعجلة، لننطلق معاً! \n\nتتحرك الأوراق مع النسيم وتصلنا ضحكات من بعيد. أريد أن أستمع باهتمام وأشارك هذه اللحظة بصوتي الطبيعي.",
            "hi" to "सुबह की रोशनी खिड़की से आती है। मैं थोड़ा पानी पीकर धीरे से दरवाज़े की ओर जाता हूँ। \n\nआज तुम कहाँ जा रहे हो? जल्दी मत करो, साथ चलते हैं! \n\nहवा में पत्ते हिल रहे हैं और दूर से हँसी सुनाई देती है। मैं ध्यान से सुनना और अपनी सहज आवाज़ में यह पल बाँटना चाहता हूँ।",
            "th" to "แสงแดดยามเช้าส่องผ่านหน้าต่าง ฉันดื่มน้ำเล็กน้อยแล้วเดินช้า ๆ ไปที่ประตู \n\nวันนี้คุณจะไปไหน ไม่ต้องรีบ เราไปด้วยกันเถอะ \n\nใบไม้ไหวตามลมและมีเสียงหัวเราะจากไกล ๆ ฉันอยากฟังตั้งใจและแบ่งปันช่วงเวลานี้ด้วยเสียงธรรมชาติของตัวเอง",
            "vi" to "Ánh nắng buổi sáng chiếu qua cửa sổ. Tôi uống một chút nước rồi chậm rãi bước ra cửa. \n\nHôm nay bạn đi đâu? Đừng vội, chúng ta cùng đi nhé! \n\nLá cây đung đưa trong gió, tiếng cười vang lên từ xa. Tôi muốn lắng nghe và chia sẻ khoảnh khắc này bằng giọng nói tự nhiên của mình.",
            "id" to "Cahaya pagi masuk melalui jendela. Saya minum sedikit air lalu berjalan perlahan ke pintu. \n\nKe mana kamu pergi hari ini? Tidak perlu terburu-buru, mari berangkat bersama! \n\nDaun bergerak tertiup angin dan terdengar tawa dari kejauhan. Saya ingin mendengarkan dengan baik dan berbagi momen ini dengan suara alami saya."
        )
        /**
         * A null metadata object yields the defaults, zh-CN with 普通话.
         */
        fun from(metadata: JSONObject?): ResourceSpeechSettings {
            // org.json's optString returns "" for a missing key, so the blank check covers both
            // absent and empty values.
            val language = metadata?.optString("speechLanguage")?.takeIf { it.isNotBlank() } ?: "zh-CN"
            // chineseSpeechDialect is preferred because payload() fills it even for non-Chinese
            // languages, while speechDialect is empty then; speechDialect is the fallback before
            // 普通话.
            val dialect = metadata?.optString("chineseSpeechDialect")?.takeIf { it.isNotBlank() }
                ?: metadata?.optString("speechDialect")?.takeIf { it.isNotBlank() }
                ?: "普通话"
            // The values are not checked against languages or dialects, so unknown strings are
            // kept and go through the fallback paths of the getters.
            return ResourceSpeechSettings(language, dialect)
        }
    }
}
