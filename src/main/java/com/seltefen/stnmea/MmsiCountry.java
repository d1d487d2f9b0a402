/*
 * Maps a numeric MMSI to a country string and a flag icon name. The constructor does three steps
 * in a fixed order. It takes the first three digits of the number as the MID, a switch turns that
 * MID into a two-letter code or a place name such as "Azores", and that string, lowercased and
 * prefixed with "ic_flag_", becomes the icon name. All work happens once at construction, and the
 * getters only return the stored results. A number below 100000000 gives MID 0, which matches no
 * case, so country is "unknown" and the icon name is "ic_flag_unknown".
 */
package com.seltefen.stnmea;

/**
 * Class to determine countries from a MID.
 */
public class MmsiCountry {

    /** Country Name */
    private final String country;
    /** MID ** */
    private final int mid;
    /** Icon name of the respective country **/
    private String flagIcon;

    /**
     * @param mmsi mmsi-Number as a 9-digit number
     */
    public MmsiCountry(int mmsi) {

        // This must run first. lookupCountryCode reads the mid field rather than taking a
        // parameter, so calling it before this assignment would switch on the default 0 and always
        // yield "unknown".
        mid = extractMid(mmsi);
        // This must run before the icon step, because buildFlagIconName calls toLowerCase on the
        // country field. With country still null that call would throw a NullPointerException. The
        // lookup only returns string literals, so after this line the field is never null.
        country = lookupCountryCode();
        // Example: 227000000 gives mid 227, country "FR" and icon name "ic_flag_fr".
        flagIcon = buildFlagIconName();
    }

    /**
     * Returns the string chosen at construction: a two-letter code, a longer place name, or
     * "unknown". It is never null, since lookupCountryCode returns only literals.
     */
    public String getCountry() {
        return country;
    }

    /**
     * Returns the name built once from the country string, for example "ic_flag_unknown" when no
     * MID matched.
     */
    public String getFlagIcon() {
        return flagIcon;
    }

    /**
     * extracts the mid from a 9-digit MMSI number
     *
     * @param mmsi 9-digit mmsi number
     * @return 3 digit mid, or 0 if the number has fewer than 9 digits
     */
    private int extractMid(int mmsi) {
        // Any value above 99999999 has at least nine digits, so its decimal string has three
        // leading digits to take. Zero and negative numbers fall to the else branch. Since an int
        // tops out at 2147483647, a ten-digit input also passes this test, and its first three
        // digits, 100 to 214, are used as the MID.
        if (mmsi > 99999999) {
            // Reads the MID as the leading decimal digits through a string round trip. Example:
            // 244123456 becomes "244123456", substring(0, 3) is "244", and parseInt gives 244,
            // which maps to "NL". The parse cannot fail here, because the number is positive and
            // its string holds only digits.
            return Integer.parseInt(Integer.toString(mmsi).substring(0, 3));
        } else {
            // 0 matches no case in the switch, so any number with fewer than nine digits ends up
            // as "unknown". Example: 12345678 has eight digits and lands here.
            return 0;
        }
    }

    /**
     * construct an icon name based on the country code
     *
     * @return name of the flag icon
     */
    private String buildFlagIconName() {
        // Lowercases the whole country string, so place names become one lowercase word. "Madeira"
        // gives "ic_flag_madeira" and "Serbia" gives "ic_flag_serbia".
        return "ic_flag_" + country.toLowerCase();
    }

    /**
     * Returns a two-letter country code, or a string giving additional information
     * about what country could be identified.
     * In the case of an unknown MID, "unknown" is returned
     *
     * @return country code or description
     */

    private String lookupCountryCode() {
        // This is the fallback for every MID that no case matches. The switch has no default
        // branch, so this initial value is what survives. This local variable shadows the field of
        // the same name, so the field is set only by the constructor from the returned value.
        String country = "unknown";

        // Several case labels can share one body through fall-through, and the same string appears
        // in separate cases, so one country can have several MIDs. Label order inside a group has
        // no effect. Each body ends in break, so exactly one assignment runs for a matched MID.
        switch (mid) {
            // Cases start at 201. A MID from 100 to 200, which can only come from ten-digit input,
            // matches nothing and returns "unknown".
            case 201:
                country = "AL";
                break;
            case 202:
                country = "AD";
                break;
            case 203:
                country = "AT";
                break;
            case 204:
                // Not every result is a two-letter code. Some MIDs return a place name like this
                // one, which feeds into the icon name changed only by lowercasing.
                country = "Azores";
                break;
            case 205:
                country = "BE";
                break;
            case 206:
                country = "BY";
                break;
            case 207:
                country = "BG";
                break;
            case 208:
                country = "VA";
                break;
            // 209 and 210 fall through to the same assignment. 212 below also yields "CY", through
            // its own separate case.
            case 209:
            case 210:
                country = "CY";
                break;
            case 211:
            // 211 and 218 are not adjacent but share "DE" through fall-through. 217 lies between
            // them and has no case, so it returns "unknown".
            case 218:
                country = "DE";
                break;
            case 212:
                country = "CY";
                break;
            case 213:
                country = "GE";
                break;
            case 214:
                country = "MD";
                break;
            case 215:
                country = "MT";
                break;
            case 216:
                country = "AM";
                break;

            // 219 and 220 share "DK". The next label is 224, so 221 to 223 are unmatched and
            // return "unknown".
            case 219:
            case 220:
                country = "DK";
                break;

            case 224:
            case 225:
                country = "ES";
                break;

            case 226:
            case 227:
            case 228:
                country = "FR";
                break;

            // 229 yields "MT", as do 215, 248, 249 and 256. "MT" is therefore reached from five
            // MIDs spread over four separate cases.
            case 229:
                country = "MT";
                break;

            case 230:
                country = "FI";
                break;

            case 231:
                country = "FO";
                break;


            // Labels in a fall-through group need not be sorted. 232 to 235 all reach "UK"
            // whatever order they are written in, giving the icon name "ic_flag_uk".
            case 233:
            case 232:
            case 235:
            case 234:
                country = "UK";
                break;

            case 236:
                country = "GI";
                break;

            case 237:
            case 239:
            case 240:
            case 241:
                country = "GR";
                break;
            case 238:
                country = "HR";
                break;

            case 242:
                country = "MA";
                break;

            case 243:
                country = "HU";
                break;

            case 244:
            case 245:
            case 246:
                country = "NL";
                break;

            case 247:
                country = "IT";
                break;

            case 248:
            case 249:
                country = "MT";
                break;

            case 250:
                country = "IE";
                break;

            case 251:
                country = "IS";
                break;

            case 252:
                country = "LI";
                break;

            case 253:
                country = "LU";
                break;

            case 254:
                country = "MC";
                break;

            case 255:
                country = "Madeira";
                break;

            case 256:
                country = "MT";
                break;

            // 257, 258 and 259 map to "NO". 260 has no case, so it returns "unknown".
            case 257:
            case 258:
            case 259:
                country = "NO";
                break;

            case 261:
                country = "PL";
                break;

            // "Montenegro" is returned as a full name rather than a code, so its icon name becomes
            // "ic_flag_montenegro".
            case 262:
                country = "Montenegro";
                break;

            case 263:
                country = "PT";
                break;

            case 264:
                country = "RO";
                break;

            case 265:
            case 266:
                country = "SE";
                break;

            case 267:
                country = "SK";
                break;

            case 268:
                country = "SM";
                break;

            case 269:
                country = "CH";
                break;

            case 270:
                country = "CZ";
                break;

            case 271:
                country = "TR";
                break;

            case 272:
                country = "UA";
                break;

            case 273:
                country = "RU";
                break;

            case 274:
                country = "MK";
                break;

            case 275:
                country = "LV";
                break;

            case 276:
                country = "EE";
                break;

            case 277:
                country = "LT";
                break;

            case 278:
                country = "SI";
                break;

            case 279:
                country = "Serbia";
                break;

            // The 3xx block begins here. 300 and 302 have no case and return "unknown".
            case 301:
                country = "AI";
                break;

            case 303:
                // Another place name rather than a code, giving the icon name "ic_flag_alaska".
                country = "Alaska";
                break;

            case 304:
            case 305:
                country = "AG";
                break;

            case 306:
                country = "AN";
                break;

            case 307:
                country = "Aruba";
                break;

            // 308 and 309 share "BS", and 311 further down also returns "BS" through its own case.
            case 308:
            case 309:
                country = "BS";
                break;

            case 310:
                country = "BM";
                break;

            case 311:
                country = "BS";
                break;

            case 312:
                country = "BZ";
                break;

            case 314:
                country = "BB";
                break;

            case 316:
                country = "CA";
                break;

            case 319:
                country = "KY";
                break;

            case 321:
                country = "CR";
                break;

            case 323:
                country = "CU";
                break;

            case 325:
                country = "DM";
                break;


            case 327:
                country = "DO";
                break;

            case 329:
                country = "GP";
                break;

            case 330:
                country = "GD";
                break;

            case 331:
                country = "GL";
                break;

            case 332:
                country = "GT";
                break;

            case 334:
                country = "HN";
                break;

            case 336:
                country = "HT";
                break;

            // 338 yields "US", and the group from 366 to 369 further down yields it as well, five
            // MIDs in all.
            case 338:
                country = "US";
                break;

            case 339:
                country = "JM";
                break;

            case 341:
                country = "KN";
                break;
            case 343:
                country = "LC";
                break;

            case 345:
                country = "MX";
                break;

            case 347:
                country = "MQ";
                break;

            case 348:
                country = "MS";
                break;

            case 350:
                country = "NI";
                break;

            // Seven consecutive MIDs, 351 to 357, share "PA". 370 to 373 further down return it
            // too, eleven MIDs in all.
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
                country = "PA";
                break;

            case 358:
                country = "PR";
                break;

            case 359:
                country = "SV";
                break;

            case 361:
                country = "PM";
                break;

            case 362:
                country = "TT";
                break;

            case 364:
                country = "TC";
                break;
            case 366:
            case 367:
            case 368:
            case 369:
                country = "US";
                break;
            case 370:
            case 371:
            case 372:
            case 373:
                country = "PA";
                break;
            case 375:
            case 376:
            case 377:
                country = "VC";
                break;
            case 378:
                country = "VG";
                break;
            case 379:
                country = "VI";
                break;
            case 401:
                country = "AF";

                break;
            case 403:
                country = "SA";

                break;
            case 405:
                country = "BD";

                break;
            case 408:
                country = "BH";
                break;
            case 410:
                country = "BT";
                break;
            case 412:
            case 413:
            case 414:
                country = "CN";
                break;
            case 416:
                country = "TW";
                break;
            case 417:
                country = "LK";

                break;
            case 419:
                country = "IN";

                break;
            case 422:
                country = "IR";

                break;
            case 423:
                country = "AZ";
                break;
            case 425:
                country = "IQ";

                break;
            case 428:
                country = "IL";
                break;
            case 431:
            case 432:
                country = "JP";
                break;
            case 434:
                country = "TM";

                break;
            case 436:
                country = "KZ";
                break;
            case 437:
                country = "UZ";

                break;
            case 438:
                country = "JO";

                break;
            case 440:
            case 441:
                country = "KR";
                break;
            case 443:
                country = "PS";
                break;
            case 445:
                country = "KP";
                break;
            case 447:
                country = "KW";
                break;
            case 450:
                country = "LB";

                break;
            case 451:
                country = "KG";
                break;
            case 453:
                country = "MO";
                break;
            case 455:
                country = "MV";
                break;
            case 457:
                country = "MN";
                break;
            case 459:
                country = "NP";
                break;
            case 461:
                country = "OM";
                break;
            case 463:
                country = "PK";

                break;
            case 466:
                country = "QA";
                break;
            case 468:
                country = "SY";

                break;
            case 470:
                country = "AE";
                break;
            // 473 and 475 share "YE" through fall-through. 474 lies between them and has no case,
            // so it returns "unknown".
            case 473:
            case 475:
                country = "YE";
                break;
            case 477:
                country = "HK";
                break;
            case 478:
                country = "BA";
                break;
            // "AdelieLand" keeps its capital L in the country string, but buildFlagIconName
            // lowercases it to "ic_flag_adelieland".
            case 501:
                country = "AdelieLand";
                break;
            case 503:
                country = "AU";
                break;
            case 506:
                country = "MM";
                break;
            case 508:
                country = "BN";
                break;
            case 510:
                country = "FM";
                break;
            case 511:
                country = "PW";
                break;
            case 512:
                country = "NZ";
                break;
            case 514:
            case 515:
                country = "KH";
                break;
            case 516:
                country = "CX";
                break;
            case 518:
                country = "CK";
                break;
            case 520:
                country = "FJ";
                break;
            case 523:
                country = "CC";
                break;
            case 525:
                country = "ID";

                break;
            case 529:
                country = "KI";
                break;
            case 531:
                country = "LA";

                break;
            case 533:
                country = "MY";
                break;
            case 536:
                country = "MP";
                break;
            case 538:
                country = "MH";
                break;
            case 540:
                country = "NC";
                break;
            case 542:
                country = "NU";
                break;
            case 544:
                country = "NR";
                break;
            case 546:
                country = "PF";
                break;
            case 548:
                country = "PH";

                break;
            case 553:
                country = "PG";
                break;
            case 555:
                country = "PN";
                break;
            case 557:
                country = "SB";

                break;
            case 559:
                country = "AS";
                break;
            case 561:
                country = "WS";
                break;
            // Four consecutive MIDs, 563 to 566, all return "SG".
            case 563:
            case 564:
            case 565:
            case 566:
                country = "SG";
                break;
            case 567:
                country = "TH";

                break;
            case 570:
                country = "TO";
                break;
            case 572:
                country = "TV";
                break;
            case 574:
                country = "VN";

                break;
            case 576:
            case 577:
                country = "VU";
                break;
            case 578:
                country = "WF";

                break;
            case 601:
                country = "ZA";
                break;
            case 603:
                country = "AO";
                break;
            case 605:
                country = "DZ";
                break;
            // "TF" is reached from three separate cases, 607, 618 and 635, each with its own body.
            case 607:
                country = "TF";

                break;
            case 608:
                // "Ascension" is returned as a full name, giving the icon name
                // "ic_flag_ascension".
                country = "Ascension";
                break;
            case 609:
                country = "BI";
                break;
            case 610:
                country = "BJ";
                break;
            case 611:
                country = "BW";
                break;
            case 612:
                country = "CF";

                break;
            case 613:
                country = "CM";
                break;
            case 615:
                country = "CG";
                break;
            case 616:
                country = "KM";
                break;
            case 617:
                country = "CV";

                break;
            case 618:
                country = "TF";
                break;
            case 619:
                country = "CI";

                break;
            case 621:
                country = "DJ";
                break;
            case 622:
                country = "EG";
                break;
            case 624:
                country = "ET";
                break;
            case 625:
                country = "ER";
                break;
            case 626:
                country = "GA";
                break;
            case 627:
                country = "GH";
                break;
            case 629:
                country = "GM";
                break;
            case 630:
                country = "GW";
                break;
            case 631:
                country = "GQ";
                break;
            case 632:
                country = "GN";
                break;
            case 633:
                country = "BF";
                break;
            case 634:
                country = "KE";
                break;
            case 635:
                country = "TF";
                break;
            case 636:
            case 637:
                country = "LR";
                break;
            case 642:
                country = "LY";
                break;
            case 644:
                country = "LS";
                break;
            case 645:
                country = "MU";
                break;
            case 647:
                country = "MG";
                break;
            case 649:
                country = "ML";
                break;
            case 650:
                country = "MZ";
                break;
            case 654:
                country = "MR";
                break;
            case 655:
                country = "MW";
                break;
            case 656:
                country = "NE";
                break;
            case 657:
                country = "NG";
                break;

            case 659:
                country = "NA";
                break;
            case 660:
                country = "RE";
                break;
            case 661:
                country = "RW";

                break;
            case 662:
                country = "SD";
                break;
            case 663:
                country = "SN";
                break;
            case 664:
                country = "SC";
                break;
            case 665:
                country = "SH";
                break;
            case 666:
                country = "SO";
                break;
            case 667:
                country = "SL";
                break;
            case 668:
                country = "ST";

                break;
            case 669:
                country = "SZ";
                break;
            case 670:
                country = "TD";
                break;
            case 671:
                country = "TG";
                break;
            case 672:
                country = "TN";
                break;
            // 674 and 677 both return "TZ" through separate cases. 673 has no case and gives
            // "unknown".
            case 674:
                country = "TZ";
                break;
            case 675:
                country = "UG";
                break;
            case 676:
                country = "CD";
                break;
            case 677:
                country = "TZ";
                break;
            case 678:
                country = "ZM";
                break;
            case 679:
                country = "ZW";
                break;
            // In the 7xx block only the 14 MIDs listed here have cases. Any other 7xx value, such
            // as 700, 711 or 715, returns "unknown".
            case 701:
                country = "AR";
                break;
            case 710:
                country = "BR";
                break;
            case 720:
                country = "BO";
                break;
            case 725:
                country = "CL";
                break;
            case 730:
                country = "CO";
                break;
            case 735:
                country = "EC";
                break;
            case 740:
                country = "FK";
                break;
            case 745:
                country = "GF";
                break;
            case 750:
                country = "GY";
                break;
            case 755:
                country = "PY";
                break;
            case 760:
                country = "PE";
                break;
            case 765:
                country = "SR";
                break;
            case 770:
                country = "UY";
                break;
            case 775:
                country = "VE";
                break;
        }

        // The returned value is never null: it is either one of the case literals or "unknown".
        // "unknown" covers MID 0, every gap between cases, and every MID from 776 upward, since
        // 775 is the highest case.
        return country;

    }
}
