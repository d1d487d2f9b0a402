/*
 * Holds a mutable integer result code and renders it as the number plus the matching constant's
 * name, or "Unspecified" for values with no case. The codes fall into groups by their upper byte:
 * 0x01 for file errors, 0x09 for geo errors and 0x0B for the dkw2 group. General and codec codes
 * are small values without a group byte.
 */
package com.seltefen.util;

public class ResultCode {
    /**
     * The default of 0 equals ER_OK, so a fresh ResultCode reads as success.
     */
    private int code = 0;

    public ResultCode() {
    }

    /**
     * Any int is accepted here and by setCode, not only the listed constants.
     */
    public ResultCode(int code) {
        this.code = code;
    }

    public int getCode () {
        return code;
    }

    public void setCode (int code) {
        this.code = code;
    }

    @Override
    public String toString() {
        // valueOf prints decimal, so 0x010020 gives "65568, ER_FILEHEADER".
        String text = String.valueOf(code) + ", ";

        // Each case label must be a compile-time constant, and two constants with the same value
        // would fail to compile here, so every code needs a distinct value.
        switch (code) {
            case ER_OK:
                text += "ER_OK";
                break;
            case ER_UNKNOWN:
                text += "ER_UNKNOWN";
                break;

            // Geo errors.
            case ER_GEOCALINVALIDPOINTCOUNT:
                text += "ER_GEOCALINVALIDPOINTCOUNT";
                break;
            case ER_GEOUNKNOWNPROJECTION:
                text += "ER_GEOUNKNOWNPROJECTION";
                break;


            // Codec errors.
            case ER_OVERFLOW:
                text += "ER_OVERFLOW";
                break;
            case ER_INVALIDFLOAT:
                text += "ER_INVALIDFLOAT";
                break;


            // File errors.
            case ER_FILENOTFOUND:
                text += "ER_FILENOTFOUND";
                break;
            case ER_FILEREAD:
                text += "ER_FILEREAD";
                break;
            case ER_FILECLOSE:
                text += "ER_FILECLOSE";
                break;
            case ER_FILEFORMAT:
                text += "ER_FILEFORMAT";
                break;
            case ER_FILEHEADER:
                text += "ER_FILEHEADER";
                break;
            case ER_FILEVERSIONUNKNOWN:
                text += "ER_FILEVERSIONUNKNOWN";
                break;
            case ER_FILEVERSIONNEWER:
                text += "ER_FILEVERSIONNEWER";
                break;
            case ER_FILEVERSIONUNSUPPORTED:
                text += "ER_FILEVERSIONUNSUPPORTED";
                break;

            case ER_DKW2OPERATIONNOTSUPPORTED:
                text += "ER_DKW2OPERATIONNOTSUPPORTED";
                break;
            // Constructor errors
            case ER_DKW2CANNOTRENAMEFILE:
                text += "ER_DKW2CANNOTRENAMEFILE";
                break;
            case ER_DKW2INVALIDWIDTH:
                text += "ER_DKW2INVALIDWIDTH";
                break;
            case ER_DKW2INVALIDHEIGHT:
                text += "ER_DKW2INVALIDHEIGHT";
                break;
            case ER_DKW2INVALIDMIPMAPCOUNT:
                text += "ER_DKW2INVALIDMIPMAPCOUNT";
                break;
            case ER_DKW2INVALIDBOUNDSCOUNT:
                text += "ER_DKW2INVALIDBOUNDSCOUNT";
                break;

            // File Format errors.
            case ER_DKW2UNKNOWNDATUMTYPE:
                text += "ER_DKW2UNKNOWNDATUMTYPE";
                break;
            case ER_DKW2UNKNOWNSOURCEFORMAT:
                text += "ER_DKW2UNKNOWNSOURCEFORMAT";
                break;
            case ER_DKW2UNKNOWNLINKTYPE:
                text += "ER_DKW2UNKNOWNLINKTYPE";
                break;
            case ER_DKW2UPDATEDBMPSIZE:
                text += "ER_DKW2UPDATEDBMPSIZE";
                break;
            case ER_DKW2NOUPDATEFORTHISTILE:
                text += "ER_DKW2NOUPDATEFORTHISTILE";
                break;

            // Any code without a case, including a listed constant not handled above, prints
            // "Unspecified" after its number.
            default:
                text += "Unspecified";
                break;
        }

        return text;
    }

    // General errors.
    public static final int ER_OK         =             0x000000;
    public static final int ER_UNKNOWN    =               0x0001;

    // Geo errors.
    public static final int ER_GEOCALINVALIDPOINTCOUNT = 0x09002B;
    public static final int ER_GEOUNKNOWNPROJECTION =   0x09001E;

    // Codec errors.
    public static final int ER_OVERFLOW    =             0x0050;
    public static final int ER_INVALIDFLOAT =            0x0051;

    // File errors.
    public static final int ER_FILENOTFOUND =          0x010000;
    public static final int ER_FILEREAD     =          0x010005;
    public static final int ER_FILECLOSE    =          0x010013;
    public static final int ER_FILEFORMAT   =          0x01001F;
    public static final int ER_FILEHEADER   =          0x010020;
    public static final int ER_FILEVERSIONUNKNOWN   =  0x010021;
    public static final int ER_FILEVERSIONNEWER =      0x010022;
    public static final int ER_FILEVERSIONUNSUPPORTED= 0x010023;

    // Dkw2 file errors.
    // Not supported.
    public static final int ER_DKW2OPERATIONNOTSUPPORTED = 0x0B0000;

    // Constructor errors.
    public static final int ER_DKW2CANNOTRENAMEFILE = 0x0B0001;
    public static final int ER_DKW2INVALIDWIDTH = 0x0B0002;
    public static final int ER_DKW2INVALIDHEIGHT = 0x0B0003;
    public static final int ER_DKW2INVALIDMIPMAPCOUNT = 0x0B0004;
    public static final int ER_DKW2INVALIDBOUNDSCOUNT = 0x0B0005;

    // File Format errors.
    public static final int ER_DKW2UNKNOWNDATUMTYPE = 0x0B0006;
    public static final int ER_DKW2UNKNOWNSOURCEFORMAT = 0x0B0007;
    public static final int ER_DKW2UNKNOWNLINKTYPE = 0x0B0008;
    public static final int ER_DKW2UPDATEDBMPSIZE = 0x0B0009;
    public static final int ER_DKW2NOUPDATEFORTHISTILE = 0x0B000A;
}
