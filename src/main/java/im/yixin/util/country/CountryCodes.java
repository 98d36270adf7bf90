/*
 * Builds two views of the DATA table once, in the static initializer: countries keeps table order
 * and serves lookups by dialing code, while indexedList is sorted by name and has a title row
 * before each new initial letter, whose index is recorded in letterPositions. search reads
 * indexedList, so both its full and filtered results follow name order, and findByCode reads
 * countries, so table order decides which country a shared code returns. Country and title rows
 * are both CountryInfo objects, told apart only by a null dialing code.
 */
package im.yixin.util.country;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Countries and regions with their dialing codes, for the country picker and the phone inputs.
 */
public class CountryCodes {

    /**
     * Dialing code of the default country.
     */
    public static final String DEFAULT_CODE = "86";

    /**
     * Name of the default country.
     */
    public static final String DEFAULT_NAME = "China";

    /**
     * One entry per country: dialing code, ISO 3166 code and name, separated by single spaces. Where
     * countries share a dialing code, the first one listed is the one found by code.
     */
    private static final String[] DATA = {
            "1 US United States",
            "1 CA Canada",
            "1242 BS Bahamas",
            "1246 BB Barbados",
            "1268 AG Antigua and Barbuda",
            "1345 KY Cayman Islands",
            "1441 BM Bermuda",
            "1473 GD Grenada",
            "1671 GU Guam",
            "1758 LC Saint Lucia",
            "1767 DM Dominica",
            "1784 VC Saint Vincent and the Grenadines",
            "1787 PR Puerto Rico",
            "1809 DO Dominican Republic",
            "1868 TT Trinidad and Tobago",
            "1869 KN Saint Kitts and Nevis",
            "1876 JM Jamaica",
            "20 EG Egypt",
            "211 SS South Sudan",
            "212 MA Morocco",
            "213 DZ Algeria",
            "216 TN Tunisia",
            "218 LY Libya",
            "220 GM Gambia",
            "221 SN Senegal",
            "222 MR Mauritania",
            "223 ML Mali",
            "224 GN Guinea",
            "225 CI Cote d'Ivoire",
            "226 BF Burkina Faso",
            "227 NE Niger",
            "228 TG Togo",
            "229 BJ Benin",
            "230 MU Mauritius",
            "231 LR Liberia",
            "232 SL Sierra Leone",
            "233 GH Ghana",
            "234 NG Nigeria",
            "235 TD Chad",
            "236 CF Central African Republic",
            "237 CM Cameroon",
            "238 CV Cape Verde",
            "239 ST Sao Tome and Principe",
            "240 GQ Equatorial Guinea",
            "241 GA Gabon",
            "242 CG Congo",
            "243 CD Democratic Republic of the Congo",
            "244 AO Angola",
            "245 GW Guinea-Bissau",
            "248 SC Seychelles",
            "249 SD Sudan",
            "250 RW Rwanda",
            "251 ET Ethiopia",
            "252 SO Somalia",
            "253 DJ Djibouti",
            "254 KE Kenya",
            "255 TZ Tanzania",
            "256 UG Uganda",
            "257 BI Burundi",
            "258 MZ Mozambique",
            "260 ZM Zambia",
            "261 MG Madagascar",
            "262 RE Reunion",
            "263 ZW Zimbabwe",
            "264 NA Namibia",
            "265 MW Malawi",
            "266 LS Lesotho",
            "267 BW Botswana",
            "268 SZ Eswatini",
            "269 KM Comoros",
            "27 ZA South Africa",
            "291 ER Eritrea",
            "297 AW Aruba",
            "298 FO Faroe Islands",
            "299 GL Greenland",
            "30 GR Greece",
            "31 NL Netherlands",
            "32 BE Belgium",
            "33 FR France",
            "34 ES Spain",
            "350 GI Gibraltar",
            "351 PT Portugal",
            "352 LU Luxembourg",
            "353 IE Ireland",
            "354 IS Iceland",
            "355 AL Albania",
            "356 MT Malta",
            "357 CY Cyprus",
            "358 FI Finland",
            "359 BG Bulgaria",
            "36 HU Hungary",
            "370 LT Lithuania",
            "371 LV Latvia",
            "372 EE Estonia",
            "373 MD Moldova",
            "374 AM Armenia",
            "375 BY Belarus",
            "376 AD Andorra",
            "377 MC Monaco",
            "378 SM San Marino",
            "380 UA Ukraine",
            "381 RS Serbia",
            "382 ME Montenegro",
            "385 HR Croatia",
            "386 SI Slovenia",
            "387 BA Bosnia and Herzegovina",
            "389 MK North Macedonia",
            "39 IT Italy",
            "40 RO Romania",
            "41 CH Switzerland",
            "420 CZ Czech Republic",
            "421 SK Slovakia",
            "423 LI Liechtenstein",
            "43 AT Austria",
            "44 GB United Kingdom",
            "45 DK Denmark",
            "46 SE Sweden",
            "47 NO Norway",
            "48 PL Poland",
            "49 DE Germany",
            "501 BZ Belize",
            "502 GT Guatemala",
            "503 SV El Salvador",
            "504 HN Honduras",
            "505 NI Nicaragua",
            "506 CR Costa Rica",
            "507 PA Panama",
            "509 HT Haiti",
            "51 PE Peru",
            "52 MX Mexico",
            "53 CU Cuba",
            "54 AR Argentina",
            "55 BR Brazil",
            "56 CL Chile",
            "57 CO Colombia",
            "58 VE Venezuela",
            "590 GP Guadeloupe",
            "591 BO Bolivia",
            "592 GY Guyana",
            "593 EC Ecuador",
            "594 GF French Guiana",
            "595 PY Paraguay",
            "596 MQ Martinique",
            "597 SR Suriname",
            "598 UY Uruguay",
            "599 CW Curacao",
            "60 MY Malaysia",
            "61 AU Australia",
            "62 ID Indonesia",
            "63 PH Philippines",
            "64 NZ New Zealand",
            "65 SG Singapore",
            "66 TH Thailand",
            "670 TL Timor-Leste",
            "673 BN Brunei",
            "674 NR Nauru",
            "675 PG Papua New Guinea",
            "676 TO Tonga",
            "677 SB Solomon Islands",
            "678 VU Vanuatu",
            "679 FJ Fiji",
            "680 PW Palau",
            "682 CK Cook Islands",
            "685 WS Samoa",
            "686 KI Kiribati",
            "687 NC New Caledonia",
            "688 TV Tuvalu",
            "689 PF French Polynesia",
            "691 FM Micronesia",
            "692 MH Marshall Islands",
            "7 RU Russia",
            "7 KZ Kazakhstan",
            "81 JP Japan",
            "82 KR South Korea",
            "84 VN Vietnam",
            "850 KP North Korea",
            "852 HK Hong Kong (China)",
            "853 MO Macao (China)",
            "855 KH Cambodia",
            "856 LA Laos",
            "86 CN China",
            "880 BD Bangladesh",
            "886 TW Taiwan (China)",
            "90 TR Turkey",
            "91 IN India",
            "92 PK Pakistan",
            "93 AF Afghanistan",
            "94 LK Sri Lanka",
            "95 MM Myanmar",
            "960 MV Maldives",
            "961 LB Lebanon",
            "962 JO Jordan",
            "963 SY Syria",
            "964 IQ Iraq",
            "965 KW Kuwait",
            "966 SA Saudi Arabia",
            "967 YE Yemen",
            "968 OM Oman",
            "970 PS Palestine",
            "971 AE United Arab Emirates",
            "972 IL Israel",
            "973 BH Bahrain",
            "974 QA Qatar",
            "975 BT Bhutan",
            "976 MN Mongolia",
            "977 NP Nepal",
            "98 IR Iran",
            "992 TJ Tajikistan",
            "993 TM Turkmenistan",
            "994 AZ Azerbaijan",
            "995 GE Georgia",
            "996 KG Kyrgyzstan",
            "998 UZ Uzbekistan",
    };

    /**
     * The countries in {@link #DATA} order.
     */
    private static final List<CountryInfo> countries = new ArrayList<>();

    /**
     * The full picker list: countries by name, each initial letter's group led by a title row.
     */
    private static final List<CountryInfo> indexedList = new ArrayList<>();

    /**
     * Position of each letter's title row in the list that {@link #search(String)} gives for an
     * empty text.
     */
    public static final Map<String, Integer> letterPositions = new HashMap<>();

    static {
        // Runs once when the class loads; the methods below only read the lists built here.
        for (String line : DATA) {
            // Limit 3 keeps multi-word names whole: "1 US United States" splits into "1", "US" and
            // "United States".
            String[] parts = line.split(" ", 3);
            // The constructor takes name, code, ISO code, so the parts are passed out of their
            // table order.
            countries.add(new CountryInfo(parts[2], parts[0], parts[1]));
        }

        // Sorting a copy leaves countries in table order, which findByCode depends on when several
        // countries share a code.
        List<CountryInfo> sorted = new ArrayList<>(countries);
        // Collections.sort is stable, and compareToIgnoreCase orders names by character values
        // after case folding, not by locale collation.
        Collections.sort(sorted, new Comparator<CountryInfo>() {
            @Override
            public int compare(CountryInfo left, CountryInfo right) {
                return left.name.compareToIgnoreCase(right.name);
            }
        });
        // Starting from null makes the first country always open a new group.
        String letter = null;
        for (CountryInfo info : sorted) {
            // Locale.ENGLISH keeps the upper-casing independent of the device locale, so the
            // letters stay the same as the keys stored in letterPositions.
            String initial = info.name.substring(0, 1).toUpperCase(Locale.ENGLISH);
            // Because the list is sorted by name, equal initials are adjacent, so each letter gets
            // exactly one title row.
            if (!initial.equals(letter)) {
                letter = initial;
                // The size is read before the title is added, so the stored value is the title
                // row's own index: A maps to 0, its twelve countries fill 1 to 12, and B maps to
                // 13.
                letterPositions.put(letter, indexedList.size());
                // Null code and ISO code mark this row as a title for getItemType.
                indexedList.add(new CountryInfo(letter, null, null));
            }
            // Each country follows its group's title, so indexedList holds every country plus one
            // title per distinct initial.
            indexedList.add(info);
        }
    }

    /**
     * For an empty text, every country with the letter title rows; otherwise the countries whose
     * name contains the text, ignoring case, or whose dialing code starts with it (a leading "+"
     * is ignored), without title rows.
     */
    public static List<CountryInfo> search(String text) {
        // TextUtils.isEmpty covers both null and "", so a null text also returns the full list.
        if (TextUtils.isEmpty(text)) {
            // The internal list itself is returned, not a copy, so its positions line up with
            // letterPositions.
            return indexedList;
        }
        // Lower-cased once here rather than per row; names are lower-cased with the same locale
        // below.
        String lower = text.toLowerCase(Locale.ENGLISH);
        // Only one leading plus is removed: "+86" searches code "86"; a lone "+" leaves "", which
        // every code starts with, so all countries match.
        String code = text.startsWith("+") ? text.substring(1) : text;
        List<CountryInfo> result = new ArrayList<>();
        // Walking indexedList rather than countries keeps filtered results in name order.
        for (CountryInfo info : indexedList) {
            // The type test must come first: && short-circuits, so title rows, whose code is null,
            // never reach startsWith. For "+1", United States, Canada and every 1xxx code such as
            // Bahamas match.
            if (info.getItemType() == CountryInfo.TYPE_COUNTRY
                    && (info.name.toLowerCase(Locale.ENGLISH).contains(lower) || info.code.startsWith(code))) {
                result.add(info);
            }
        }
        // A fresh list per call, possibly empty; it has no title rows, so letterPositions does not
        // apply to it.
        return result;
    }

    /**
     * The country with this dialing code, or null when none has it.
     */
    public static CountryInfo findByCode(String code) {
        // Scans in table order and stops at the first exact match, so "1" returns United States,
        // never Canada, and "7" returns Russia.
        for (CountryInfo info : countries) {
            // Matching is exact: "+86" or "086" finds nothing, and a null code matches no row
            // since equals(null) is false.
            if (info.code.equals(code)) {
                return info;
            }
        }
        return null;
    }

    /**
     * Same as {@link #findByCode(String)}.
     */
    public static CountryInfo findCountry(String code) {
        return findByCode(code);
    }

    /**
     * A country row, or a title row that carries only a letter as its name.
     */
    public static class CountryInfo {
        /**
         * Values returned by getItemType to tell list rows apart.
         */
        public static final int TYPE_COUNTRY = 0;
        public static final int TYPE_TITLE = 1;

        /**
         * Display name, or the letter of a title row.
         */
        public final String name;

        /**
         * Dialing code without "+", e.g. "86"; null for a title row.
         */
        public final String code;

        /**
         * ISO 3166 two-letter code, e.g. "CN"; null for a title row.
         */
        public final String countryCode;

        /**
         * Package-private; the static block creates both country rows and title rows through it,
         * passing nulls for a title.
         */
        CountryInfo(String name, String code, String countryCode) {
            this.name = name;
            this.code = code;
            this.countryCode = countryCode;
        }

        /**
         * The ISO 3166 two-letter code, the same as {@link #countryCode}.
         */
        public String getIsoCode() {
            return countryCode;
        }

        /**
         * {@link #TYPE_TITLE} for a title row, {@link #TYPE_COUNTRY} otherwise.
         */
        public int getItemType() {
            // The type is derived from the code alone: any row built with a null code counts as a
            // title.
            return code == null ? TYPE_TITLE : TYPE_COUNTRY;
        }
    }
}
