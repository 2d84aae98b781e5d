/*
 * Integer ids for every brush type, grouped into numbered ranges. Brush stores one of these ids,
 * writes it to JSON, reads it back, sorts by it and matches it against PainterLib's current brush
 * type. Each value is distinct, so any id maps to at most one name. Saved brush JSON holds the raw
 * number, so changing a value changes which brush a stored id refers to.
 */
package com.dalvetec.painter.brushes;

public class PainterBrushTypes {

    /**
     * DEFAULT_BRUSH, CUSTOM_BRUSH and OLD_CUSTOM_BRUSH are the three ids for which
     * Brush.isSelected compares the brush name instead of the id. Several brushes can share one of
     * these ids and be told apart only by name.
     */
    public static final int DEFAULT_BRUSH = -1;
    public static final int CUSTOM_BRUSH = 0;

    public static final int PENCIL = 1;
    public static final int PAINTBRUSH = 2;
    public static final int SPRAYER = 3;
    public static final int WATERCOLOR = 4;
    public static final int CHALK = 5;
    public static final int CHARCOAL = 6;
    public static final int PEN = 7;
    public static final int MARKER = 8;

    /**
     * Brush.isCustom treats this id the same as CUSTOM_BRUSH. DEFAULT_BRUSH is not counted as
     * custom.
     */
    public static final int OLD_CUSTOM_BRUSH = 9999;

    public static final int CASTELL = 100;
    public static final int THOREAU = 101;
    public static final int BLACKWELL = 102;
    /**
     * Declaration order has no effect, because Brush.compareTo orders by numeric id. GILBERT (105)
     * therefore sorts before ESCHER (106).
     */
    public static final int ESCHER = 106;
    public static final int GILBERT = 105;
    public static final int HALDEN = 107;
    public static final int MARQUISE = 108;
    public static final int ADEL = 109;

    public static final int LEO = 200;
    public static final int VINCE = 201;
    public static final int POLLOCK = 202;
    public static final int PABLO = 203;
    public static final int REMY = 204;
    public static final int VERMEER = 205;
    public static final int ANGELO = 206;
    public static final int RENOIR = 207;

    public static final int CHANEL = 300;
    public static final int EISLEY = 301;
    public static final int ELLE = 302;
    public static final int NOIR = 305;
    public static final int BEROL = 306;
    public static final int STELLA = 307;
    public static final int SVETLANA = 309;
    public static final int ALEXIS = 310;
    public static final int JEANETTE = 311;
    public static final int BEATRIX = 312;
    public static final int PIXIE = 313;

    public static final int JULIAN = 350;
    public static final int KURT = 351;
    public static final int VINE = 352;
    public static final int WILLOW = 353;
    public static final int HUNTER = 354;
    public static final int EDGAR = 355;
    public static final int BRAXTON = 356;
    public static final int DURIAN = 357;

    public static final int SYLVIA = 401;
    public static final int HANCOCK = 402;
    public static final int HEMINGWAY = 403;
    public static final int FITZGERALD = 404;
    public static final int SAWYER = 405;
    public static final int ATTICUS = 406;
    public static final int ELIOT = 407;
    public static final int SHAKESPEARE = 408;

    public static final int MIRANDO = 450;
    public static final int BANKSY = 451;
    public static final int KILROY = 452;
    public static final int FAILE = 453;
    public static final int INKIE = 454;
    public static final int HAZE = 455;
    public static final int DEXTER = 456;
    public static final int THIERRY = 458;

    /**
     * This group is declared out of numeric order. Sorted by id it runs TURNER 1300, MONET 1301,
     * WINSLOW 1302, MARIN 1303, BRANDT 1304, BLAKE 1305, LORRAIN 1306, HOPPER 1307.
     */
    public static final int TURNER = 1300;
    public static final int MARIN = 1303;
    public static final int BRANDT = 1304;
    public static final int HOPPER = 1307;
    public static final int MONET = 1301;
    public static final int WINSLOW = 1302;
    public static final int BLAKE = 1305;
    public static final int LORRAIN = 1306;

    /**
     * These ids fall between 501 and 513. Sorted, they follow the 450 group and come before
     * CIRCLES at 1000, whatever order they are declared in.
     */
    public static final int CIRRUS = 502;
    public static final int GUNNY = 501;
    public static final int LINES = 512;
    public static final int SHUFA = 511;
    public static final int CROSSLINES = 513;
    public static final int POE = 504;
    public static final int FELIX = 506;
    public static final int GRAPHIC_PEN = 510;

    public static final int FUR = 509;
    public static final int OCELO = 507;
    public static final int MARIO = 508;

    public static final int CIRCLES = 1000;
    public static final int CURVY = 1001;
    public static final int GRID = 1002;
    public static final int LONG_FUR = 1003;
    public static final int RIBBONS = 1004;
    public static final int SHADED = 1005;
    public static final int SHORT_FUR = 1006;
    public static final int SKETCHY = 1007;
    public static final int SQUARES = 1008;
    public static final int STRINGY = 1009;
    public static final int WEB = 1010;

    /**
     * At 2000, INFINITE sorts after every other id here except OLD_CUSTOM_BRUSH (9999).
     */
    public static final int INFINITE = 2000;
    public static final int HAIRY = 1501;
    public static final int GRASS = 1502;


    /**
     * SMOKE (1500) is declared after HAIRY (1501) and GRASS (1502) but sorts before both.
     */
    public static final int SMOKE = 1500;

    public static final int MANGA_1 = 1600;
    public static final int MANGA_2 = 1601;
    public static final int MANGA_3 = 1602;
    public static final int MANGA_4 = 1603;
    public static final int MANGA_5 = 1604;
    public static final int MANGA_6 = 1605;
    public static final int MANGA_7 = 1606;
    public static final int MANGA_8 = 1607;
}
