/*
 * Holds the whole text of a terms-of-use page as compile-time string constants and two top-level
 * lists, with no functions or logic. The page title, app name, intro and update label are const
 * vals. sections is a list of TermsSection values, each with a title, then paragraphs, then
 * bullets. technologies is a list of TechGroup values whose items are name-to-purpose pairs, with
 * TechIntro and TechLicenses as its lead-in and licence note. Both lists keep the order written
 * here. Numbering and grouping exist only inside the strings, so nothing checks that titles,
 * counts or cross-references stay consistent.
 */
package uz.vizzano.tikuvchi.feature.terms

/**
 * Plain display text, not a parsed date. Nothing in this file updates it when [sections] changes, so
 * edit it together with any change to the terms text.
 */
const val LastUpdated = "24.09.2026"
/**
 * Compile-time constant baked into the build. Section 11 tells users that new terms take effect
 * with an app update, which holds because changing this text or [sections] requires shipping a new
 * build.
 */
const val Intro = "Tikuvchi — Nafis tikuv tsexi xodimlari uchun ichki ish ilovasi. Unda bajarilgan ishlar, buyurtmalar, davomat, avans, braklar, reyting va xodimlar o'rtasidagi chat jamlangan. Ilovaga kirish orqali siz quyidagi shartlarni o'qib chiqqaningizni va ularga rozi ekaningizni tasdiqlaysiz."
/**
 * Intro begins with this same word, but as literal text rather than through a string template.
 * Changing this constant therefore leaves Intro unchanged, and the two must be edited together to
 * match.
 */
const val AppName = "Tikuvchi"
/**
 * As a const val, its value is inlined at each use site at compile time, so a changed heading
 * appears only after code that reads it is recompiled. Nothing in this file combines it with
 * AppName or LastUpdated.
 */
const val TermsTitle = "Foydalanish shartlari"

/** Bitta bo'lim: sarlavha, xatboshilar, so'ng ro'yxat satrlari. */
data class TermsSection(
    val title: String,
    val paragraphs: List<String> = emptyList(),
    val bullets: List<String> = emptyList(),
)

/** Texnologiyalar guruhi: nom — vazifa juftlari. */
data class TechGroup(val title: String, val items: List<Pair<String, String>>)

/**
 * Each "1." to "12." prefix is typed by hand inside the title, so adding, removing or reordering
 * an entry means renumbering the titles, and the Intro comment refers to section 11 by number. A
 * list passed positionally fills paragraphs, while bullet-only entries name bullets and leave
 * paragraphs at its empty default. For example, section 2 has zero paragraphs and five bullets,
 * section 3 has one paragraph and seven bullets, and section 12 has one paragraph and none. The
 * statements about collected data and permissions are text only, and no code here enforces them.
 */
val sections = listOf(
    TermsSection(
        "1. Umumiy qoidalar",
        listOf(
            "Ilova Nafis kompaniyasi (bundan keyin — Kompaniya) tomonidan faqat o'z xodimlari uchun ishlab chiqilgan. U bepul beriladi, ommaviy do'konlarda (Google Play va boshqalar) tarqatilmaydi va Kompaniyadan tashqaridagi shaxslar uchun mo'ljallanmagan.",
            "Shartlarga rozi bo'lmasangiz, Ilovadan foydalanmang va bu haqda rahbariyatga xabar bering.",
        ),
    ),
    TermsSection(
        "2. Hisob va xavfsizlik",
        bullets = listOf(
            "Login va parol Kompaniya tomonidan beriladi. Ularni boshqa shaxsga berish yoki birovning hisobidan kirish taqiqlanadi.",
            "Hisobingiz orqali bajarilgan barcha amallar uchun o'zingiz javobgarsiz.",
            "Telefon yo'qolsa yoki hisobingizdan begona odam foydalanganidan shubhalansangiz, darhol rahbariyatga xabar bering.",
            "Telefondan boshqa xodim ham foydalansa, ishni tugatgach Profil → menyu → «Hisobdan chiqish» ni bosing.",
            "Qoidabuzarlik aniqlanganda Kompaniya hisobni vaqtincha yoki butunlay bloklashi mumkin. Mehnat munosabatlari tugaganda hisob yopiladi.",
        ),
    ),
    TermsSection(
        "3. Qanday ma'lumotlar yig'iladi",
        listOf("Ilova ishlashi uchun quyidagi ma'lumotlar Kompaniya serveriga yuboriladi va u yerda saqlanadi:"),
        bullets = listOf(
            "Shaxsiy ma'lumotlar: familiya, ism, otasining ismi, telefon raqami, lavozim, bo'lim va profil suratlari.",
            "Ish ma'lumotlari: bajarilgan operatsiyalar, buyurtmalar, ish haqi, avans, koeffitsiyent, braklar, davomat va reyting.",
            "Joylashuv (GPS): davomatni tasdiqlash uchun, shu jumladan Ilova yopiq turganda ham (fon rejimida). Kuzatuv hisobdan chiqilganda to'xtaydi.",
            "Jismoniy faollik: qadamlar soni va o'zingiz kiritgan vazn (ixtiyoriy).",
            "Ilovalardan foydalanish statistikasi: telefondagi qaysi ilova qancha vaqt ishlatilgani. Boshqa ilovalar ichidagi xabarlar, suratlar yoki parollar o'qilmaydi.",
            "Chat va hikoyalar (story): siz yuborgan xabarlar, fayllar, reaksiyalar, shikoyatlar va joylagan hikoyalaringiz.",
            "Texnik ma'lumotlar: bildirishnomalar tokeni va Ilova versiyasi.",
        ),
    ),
    TermsSection(
        "4. Ma'lumotlardan foydalanish",
        bullets = listOf(
            "Ish haqi, davomat va ish samaradorligini hisoblash.",
            "Ish jarayonini tashkil etish va nazorat qilish.",
            "Xodimlar va rahbariyat o'rtasidagi ish muloqoti.",
            "Ma'lumotlar uchinchi shaxslarga sotilmaydi va reklama uchun ishlatilmaydi. Ular faqat qonunda nazarda tutilgan hollarda vakolatli davlat organlariga berilishi mumkin.",
            "Bildirishnomalarni yetkazish uchun Google Firebase xizmatidan foydalaniladi — unga qurilma tokeni va bildirishnoma matni uzatiladi.",
            "Ma'lumotlar O'zbekiston Respublikasining «Shaxsga doir ma'lumotlar to'g'risida»gi Qonuniga muvofiq qayta ishlanadi.",
        ),
    ),
    TermsSection(
        "5. Telefon ruxsatlari",
        listOf("Har bir ruxsat tizim oynasi orqali so'raladi va uni istalgan payt telefon sozlamalaridan bekor qilish mumkin. Ruxsat berilmasa, faqat unga bog'liq funksiya ishlamaydi — qolgan qismi ishlashda davom etadi."),
        bullets = listOf(
            "Bildirishnomalar — yangi xabarlar va ish bo'yicha xabardor qilish.",
            "Joylashuv (fonda ham) — davomat.",
            "Jismoniy faollik — qadamlarni sanash.",
            "Foydalanish statistikasi — ish vaqtida telefon qanday ishlatilganini aniqlash.",
            "Batareya tejashdan chiqarish — tizim fon kuzatuvini to'xtatib qo'ymasligi uchun.",
            "Ilovalarni o'rnatish — Ilova o'zini yangilashi uchun.",
            "Telefon yoqilganda ishga tushish — qayta yoqilgandan keyin kuzatuv o'zi tiklanishi uchun.",
        ),
    ),
    TermsSection(
        "6. Chat va hikoyalar qoidalari",
        bullets = listOf(
            "Muloqot hurmat doirasida bo'lishi kerak. Haqorat, tahdid, kamsitish, reklama, siyosiy yoki diniy tashviqot va odob-axloqqa zid kontent taqiqlanadi.",
            "Kompaniya sirlari — modellar, narxlar, buyurtmachilar haqidagi ma'lumotlar Kompaniyadan tashqariga tarqatilmaydi.",
            "Noqulay xabar yoki foydalanuvchiga shikoyat yuborishingiz yoki uni bloklashingiz mumkin.",
            "Hikoyangizni kim ko'rgani sizga, siz ko'rgan hikoyalar esa muallifga ko'rinadi.",
            "Qoidaga zid kontent ogohlantirishsiz o'chirilishi mumkin.",
        ),
    ),
    TermsSection(
        "7. Ish haqi va hisob-kitoblar",
        bullets = listOf(
            "Ilovadagi summalar, koeffitsiyent va reyting ma'lumot uchun ko'rsatiladi. Yakuniy hisob-kitob Kompaniya buxgalteriyasi hujjatlari asosida amalga oshiriladi.",
            "Raqamlarda xato ko'rsangiz, rahbaringiz yoki buxgalteriyaga murojaat qiling.",
        ),
    ),
    TermsSection(
        "8. Yangilanishlar",
        bullets = listOf(
            "Ilova Kompaniyaning rasmiy yangilash serveridan (Nafis Update) o'zini avtomatik yangilaydi.",
            "Ilovani faqat shu manbadan o'rnating. Boshqa joydan olingan APK fayl o'zgartirilgan va xavfli bo'lishi mumkin.",
            "Eski versiyada ba'zi funksiyalar ishlamasligi mumkin.",
        ),
    ),
    TermsSection(
        "9. Taqiqlangan harakatlar",
        bullets = listOf(
            "Joylashuvni soxtalashtirish (Fake GPS va shunga o'xshash dasturlar) yoki qadamlarni sun'iy oshirish.",
            "Ilovani buzish, dekompilyatsiya qilish yoki o'zgartirilgan nusxasini tarqatish.",
            "Serverga avtomatlashtirilgan so'rovlar yuborish yoki himoyani chetlab o'tishga urinish.",
            "Ilovadagi ma'lumotlarni, jumladan skrinshotlarni, Kompaniyadan tashqariga tarqatish.",
        ),
    ),
    TermsSection(
        "10. Javobgarlikning cheklanishi",
        bullets = listOf(
            "Ilova «boricha» taqdim etiladi. Internet, server yoki telefon nosozligi sababli u vaqtincha ishlamasligi mumkin.",
            "Internet bo'lmaganda yuborilmagan joylashuv ma'lumotlari telefonda saqlanadi va aloqa tiklanganda yuboriladi.",
            "Kompaniya shaxsiy telefoningiz va mobil internet xarajatlari uchun javobgar emas.",
        ),
    ),
    TermsSection(
        "11. Shartlarning o'zgarishi",
        listOf("Kompaniya ushbu shartlarni o'zgartirishi mumkin. Yangi matn Ilova yangilanishi bilan kuchga kiradi va shu sahifada ko'rinadi. Ilovadan foydalanishni davom ettirish yangi shartlarga rozilik hisoblanadi."),
    ),
    TermsSection(
        "12. Aloqa",
        listOf("Shartlar yoki ma'lumotlaringiz bo'yicha savollar bo'lsa, bevosita rahbaringizga yoki Kompaniya ma'muriyatiga murojaat qiling. O'zingiz haqingizdagi ma'lumotlarni ko'rish, tuzatish yoki o'chirishni so'rash huquqiga egasiz."),
    ),
)

/**
 * Lead-in shown before the [technologies] groups. The groups themselves live in a separate list.
 */
const val TechIntro = "Ilova zamonaviy Android texnologiyalari asosida native tarzda yozilgan. Asosiy qismlar:"

/**
 * Each entry pairs a name with a short purpose via `to`, so every group holds Pair<String, String>
 * items in display order. Like [sections], this is a plain val because listOf is not a constant
 * expression, and it is built once when the file's top-level properties are initialised. "Android
 * 7.0+" is display text only and is not linked to any build setting here.
 */
val technologies = listOf(
    TechGroup("Platforma", listOf(
        "Kotlin" to "dasturlash tili",
        "Jetpack Compose" to "foydalanuvchi interfeysi",
        "Material Design 3" to "dizayn tizimi va komponentlar",
        "Android 7.0+" to "qo'llab-quvvatlanadigan tizim versiyalari",
    )),
    TechGroup("Arxitektura", listOf(
        "Hilt (Dagger)" to "bog'liqliklarni boshqarish",
        "Kotlin Coroutines va Flow" to "fon vazifalari va ma'lumot oqimi",
        "Jetpack Lifecycle va ViewModel" to "ekran holatini saqlash",
        "Navigation Compose" to "ekranlar orasida o'tish",
    )),
    TechGroup("Tarmoq", listOf(
        "Retrofit va OkHttp" to "server bilan HTTPS orqali ishlash",
        "kotlinx.serialization" to "JSON ma'lumotlarni o'qish va yozish",
        "Laravel" to "server qismi (REST API)",
        "Laravel Reverb (WebSocket)" to "chatda xabarlarning real vaqtda kelishi",
    )),
    TechGroup("Xavfsizlik va xotira", listOf(
        "AndroidX Security" to "kirish tokenini AES-256 bilan shifrlab saqlash",
        "Jetpack DataStore" to "ilova sozlamalarini saqlash",
    )),
    TechGroup("Media", listOf(
        "Coil" to "rasmlarni yuklash va keshlash",
        "Media3 ExoPlayer" to "video hikoyalarni ijro etish",
        "ExifInterface" to "suratlar yo'nalishini to'g'rilash",
    )),
    TechGroup("Servislar", listOf(
        "Firebase Cloud Messaging" to "push-bildirishnomalar",
        "Google Play Services Location" to "joylashuvni aniqlash",
        "Android qadam sensori" to "qadamlarni sanash",
        "Android UsageStats" to "ilovalardan foydalanish statistikasi",
        "Nafis Update (Node.js)" to "Ilovani avtomatik yangilash",
    )),
    TechGroup("Dizayn", listOf(
        "Lucide Icons" to "ikonkalar to'plami",
        "SplashScreen API" to "ochilish ekrani",
    )),
)

/**
 * The licence names are written by hand and not derived from [technologies]. Adding a library under
 * a different licence means updating this sentence too.
 */
const val TechLicenses = "Ochiq kodli kutubxonalar o'z mualliflarining litsenziyalari (asosan Apache 2.0, Lucide — ISC) asosida ishlatiladi. Google va Firebase xizmatlari Google kompaniyasining shartlariga bo'ysunadi."
