/*
 * Sorts file extensions into a fixed set of type names and picks an icon string for a link
 * element. A static initializer first fills a table from type names to extension lists. It then
 * inverts that table into an extension-to-type map, so each lookup by extension is one hash probe.
 * getFileTypeNameByExtension reads only the inverted map and falls back to "default" for anything
 * not listed. getIconImageBytes works from a jsoup element instead: it checks for
 * data-nitro-attachments-* attributes whose suffixes are the same fourteen words as the type
 * names, so both methods share one set of names.
 */
package obmerix;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang.StringUtils;
import org.jsoup.nodes.Element;

/**
 * Every member is static, and the two maps are written only from the static initializer. After the
 * class loads, the methods only read shared state.
 */
public class DFileIconSelector {

    /**
     * Returned for any extension that is not a key of the reverse map. It is not a key of
     * sFileTypeExtensionMap, so the reverse map never holds it as a value; this constant is the
     * only way "default" can come back.
     */
    public static final String DEFAULT_FILE_TYPE_NAME = "default";

    /**
     * Source table keyed by type name. Each value lists extensions in lowercase with no leading
     * dot, which is the form getFileTypeNameByExtension reduces its input to before the lookup.
     * Editing this map after class initialization would not reach lookups, because they read only
     * the derived map below.
     */
    private static HashMap<String, ArrayList<String>> sFileTypeExtensionMap = new HashMap<String, ArrayList<String>>();
    /**
     * Derived map with one entry per distinct extension, filled by initilizeFileTypeNameMap.
     * getFileTypeNameByExtension consults only this map.
     */
    private static HashMap<String, String> sExtensionToFileTypeNameMap = new HashMap<String, String>();

    static {
        // Must run before the inversion below. The inversion iterates this map, so swapping the
        // two calls would leave the reverse map empty, and every lookup would return "default".
        initializeTypeExtensionsMap();
        // Builds the extension-to-type map from the fully populated table. From then on, each
        // listed extension resolves to its type.
        initilizeFileTypeNameMap();
    }

    /**
     * Each put copies an Arrays.asList view into a new ArrayList. Each key is both the type name
     * that lookups return and the attribute suffix that getIconImageBytes tests for, so renaming a
     * key means changing the matching attribute check too.
     */
    private static void initializeTypeExtensionsMap() {
        sFileTypeExtensionMap.put("audio", new ArrayList<String>(Arrays.asList(new String[]{
                "audio", "aif", "aifc", "aiff", "wav", "flac", "la", "pac",
                "m4a", "wv", "wma", "ast", "mp2", "mp3", "aac", "ra",
                "mus"})));
        // Video extensions. The element-based path selects FT_VIDEO through the "video" attribute
        // suffix.
        sFileTypeExtensionMap.put("video", new ArrayList<String>(Arrays.asList(new String[]{
                "aaf", "3gp", "asf", "avchd", "avi", "cam", "dat", "dsh",
                "m1v", "m2v", "flr", "m4v", "mkv", "wrap", "mng", "mov",
                "mpeg", "mpg", "mpe", "mp4", "mxf", "row", "nsv", "ogg",
                "rm", "svi", "smi", "wmv"})));
        // The "code" type covers executables, archives of compiled code and script or markup files
        // alike. All of them map to FT_CODE in getIconImageBytes.
        sFileTypeExtensionMap.put("code", new ArrayList<String>(Arrays.asList(new String[]{
                "8bf", "a", "apk", "app", "class", "coff", "com", "css",
                "dcu", "dol", "ear", "elf", "exe", "ipa", "jar", "xpi", "o", "dll",
                "war", "ahk", "scrpt", "as", "au3", "bat", "bas", "cmd", "coffee",
                "egg", "erb", "hta", "html", "ibi", "ici", "ijs", "itcl", "js", "jsfl",
                "less", "log", "lua", "m", "md", "mrc", "ncf", "nut", "php", "pl", "pm",
                "ps1", "ps1xml", "psc1", "psd1", "psm1", "py", "pyc", "pyo", "r", "rb", "rdb",
                "sass", "scpt", "scptd", "sdl", "sh", "tcl", "vbs", "xml", "xhtml", "xpl", "ebuild"})));
        // Only the last suffix of a multi-part name can match. A caller passing "gz" gets
        // "compressed", but passing "tar.gz" gets "default", because that whole string is not a
        // key.
        sFileTypeExtensionMap.put("compressed", new ArrayList<String>(Arrays.asList(new String[]{
                "alz", "bin", "bz2", "lz", "tar", "gz", "tgz", "xz", "z", "zoo", "zip"})));
        // Contact extensions. The matching attribute suffix "contact" selects FT_CONTACT.
        sFileTypeExtensionMap.put("contact", new ArrayList<String>(Arrays.asList(new String[]{
                "vcard", "vcf"})));
        // Flash extensions. The matching attribute suffix "flash" selects FT_FLASH.
        sFileTypeExtensionMap.put("flash", new ArrayList<String>(Arrays.asList(new String[]{
                "flv", "sol", "fla", "swf"})));
        // A single-entry type. In getIconImageBytes the "pdf" attribute is tested first, so it
        // wins over any other attribute on the same element.
        sFileTypeExtensionMap.put("pdf", new ArrayList<String>(Arrays.asList(new String[]{
                "pdf"})));
        // Type name "photo". Its icon constant is FT_PICTURE, not one named after the type.
        sFileTypeExtensionMap.put("photo", new ArrayList<String>(Arrays.asList(new String[]{
                "bmp", "crt", "gif", "gpl", "jng", "jpeg", "jpg", "jp2",
                "jps", "pbm", "pc1", "pc2", "pc3", "pcf", "pcx", "pdn", "pgm", "png", "pnm",
                "pns", "ppm", "psp", "px", "pxm", "pxr", "wfx", "raw", "sgi", "svg", "tga", "targa",
                "icb", "vda", "vst", "pix", "tiff", "tif", "vtf", "xbf", "xcf", "xpm"})));
        // Presentation extensions. The "presentation" attribute suffix selects FT_PRESENTATION.
        sFileTypeExtensionMap.put("presentation", new ArrayList<String>(Arrays.asList(new String[]{
                "gslides", "key", "keynote", "nb", "nbp", "odp", "otp", "pez",
                "pot", "pps", "ppt", "pptx", "prz", "sdd", "shf", "show", "shw",
                "slp", "sspss", "sti", "sxi", "thmx", "watch"})));
        // An extension written twice in one list just puts the same extension-to-"spreadsheet"
        // pair into the reverse map again. The map still ends up with a single entry for it.
        sFileTypeExtensionMap.put("spreadsheet", new ArrayList<String>(Arrays.asList(new String[]{
                "123", "ab2", "ab3", "aws", "clf", "cell", "csv", "gsheet", "numbers", "gnumeric",
                "ods", "ots", "qpw", "sdc", "slk", "stc", "slk", "stc", "sxc", "tab", "vc", "wk1", "wk3", "wk4", "wks",
                "wq1", "xlk", "xls", "xlsb", "xlsm", "xlsx", "xlr", "xlt", "xltm", "xlw"})));
        // Plain text and configuration extensions. The "text" attribute is the last one tested in
        // getIconImageBytes, so any other recognized attribute on the same element takes
        // precedence.
        sFileTypeExtensionMap.put("text", new ArrayList<String>(Arrays.asList(new String[]{
                "txt", "asc", "cnf", "conf", "cfg"})));
        // Type name "document". getIconImageBytes pairs its attribute with FT_WORDPROCESSOR.
        sFileTypeExtensionMap.put("document", new ArrayList<String>(Arrays.asList(new String[]{
                "602", "abw", "acl", "afp", "ami", "ans", "aww", "ccf",
                "cwk", "dbk", "doc", "docm", "docx", "dot", "dotx", "egt",
                "epub", "ezw", "fdx", "ftm", "ftx", "gdoc", "hwp", "hwpml",
                "lwp", "mcw", "mobi", "odm", "odt", "ott", "omm", "pages", "pap",
                "pdax", "rtf", "quox", "rpt", "sdw", "se",
                "stw", "sxw", "tex", "info", "troff", "uof", "uoml", "via",
                "wpd", "wps", "wpt", "wrd", "wrf", "wri"})));
        // Type name "raster" with the single extension "rtl". The icon paired with its attribute
        // is FT_TEXT_RTL.
        sFileTypeExtensionMap.put("raster", new ArrayList<String>(Arrays.asList(new String[]{
                "rtl"})));
        // Single-entry type whose extension and name are the same word. Its attribute selects
        // FT_WIKI.
        sFileTypeExtensionMap.put("wiki", new ArrayList<String>(Arrays.asList(new String[]{
                "wiki"})));
    }

    /**
     * Inverts the table with plain overwriting puts. If an extension were listed under two types,
     * the type visited later would win. HashMap iteration order is not fixed, so each extension
     * belongs under exactly one key.
     */
    private static void initilizeFileTypeNameMap() {
        // build the reverse lookup: extension -> file type name
        Iterator<String> fileTypeNameIterator = sFileTypeExtensionMap.keySet().iterator();
        while (fileTypeNameIterator.hasNext()) {
            String fileTypeName = fileTypeNameIterator.next();
            // Fetches the list for the current key. Keys come from the map's own key set, so the
            // result is never null here.
            ArrayList<String> currentExtList = sFileTypeExtensionMap.get(fileTypeName);
            Iterator<String> extIterator = currentExtList.iterator();
            while (extIterator.hasNext()) {
                String ext = extIterator.next();
                // put replaces any earlier value for the same extension. This is what makes a
                // repeated entry within one list collapse to a single map entry.
                sExtensionToFileTypeNameMap.put(ext, fileTypeName);
            }
        }
    }

    /**
     * Maps an extension to a type name and returns a non-null result for any non-null argument. A
     * null argument throws NullPointerException at startsWith. Examples: ".MP3" becomes "mp3" and
     * yields "audio"; "Docx" becomes "docx" and yields "document"; "xyz" is absent and yields
     * "default".
     */
    public static String getFileTypeNameByExtension(String pExt) {
        String fileTypeName = null;
        // Only one leading dot is removed. "..pdf" becomes ".pdf", which is not a key, so it falls
        // back to "default" rather than "pdf".
        if (pExt.startsWith(".")) {
            pExt = pExt.substring(1);
        }
        // Lowercasing makes the match case-insensitive, since every stored key is lowercase. The
        // lowered string is used for the lookup only; pExt itself keeps its case.
        if (sExtensionToFileTypeNameMap.containsKey(pExt.toLowerCase())) {
            fileTypeName = sExtensionToFileTypeNameMap.get(pExt.toLowerCase());
        }
        // Catches the null left by a missing key. Stored values are type names and never empty, so
        // in practice this branch fires only for unknown extensions.
        if (StringUtils.isEmpty(fileTypeName)) {
            fileTypeName = DEFAULT_FILE_TYPE_NAME;
        }
        return fileTypeName;
    }

    // Picks the base64 PNG icon from the link's data-nitro-attachments-* attribute; falls back to the default icon.
    public static String getIconImageBytes(Element pLinkElement) {
        // Starting with the fallback means an element with none of the tested attributes, such as
        // a plain link, yields FT_DEFAULT.
        String base64String = FT_DEFAULT;
        // Only whether the attribute is present matters; its value is never read. An element with
        // data-nitro-attachments-pdf="" still gets FT_PDF. The chain stops at the first match, so
        // an element carrying both the pdf and text attributes gets FT_PDF.
        if (pLinkElement.hasAttr("data-nitro-attachments-pdf")) {
            base64String = FT_PDF;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-audio")) {
            base64String = FT_AUDIO;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-video")) {
            base64String = FT_VIDEO;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-code")) {
            base64String = FT_CODE;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-compressed")) {
            // The "compressed" attribute maps to FT_ZIP. The constant name differs from the type
            // name, so search by constant when changing this pairing.
            base64String = FT_ZIP;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-contact")) {
            base64String = FT_CONTACT;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-flash")) {
            base64String = FT_FLASH;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-photo")) {
            // The "photo" attribute maps to FT_PICTURE.
            base64String = FT_PICTURE;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-presentation")) {
            base64String = FT_PRESENTATION;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-spreadsheet")) {
            base64String = FT_SPREADSHEET;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-document")) {
            // The "document" attribute maps to FT_WORDPROCESSOR.
            base64String = FT_WORDPROCESSOR;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-raster")) {
            // The "raster" attribute maps to FT_TEXT_RTL.
            base64String = FT_TEXT_RTL;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-wiki")) {
            base64String = FT_WIKI;
        } else if (pLinkElement.hasAttr("data-nitro-attachments-text")) {
            // Tested last, so the text icon appears only when no earlier attribute in the chain is
            // present.
            base64String = FT_TEXT;
        }
        // Returns the selected constant's base64 text itself, not decoded bytes. Any decoding into
        // image data is left to the caller. A null element would throw NullPointerException at the
        // first hasAttr call.
        return base64String;
    }

    /**
     * Icon payloads are kept as base64 string constants. Being public, they can also be read
     * directly by other code without going through getIconImageBytes.
     */
    public static final String FT_AUDIO = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAABt0lEQVRIS92VPUvDQBzGn7tUW1FEB9FItb6Cg+3SOujW4urm4Ls4+wX8Bjr5DZxERHBwdTI4KG5iBcFBFEVFwbdaNIXmvMQ/YmiqaZoO+oPj+jyF/Mjd9Yp/A6PZwhjbagUX2xRLQ619QkKd4OPRS2q+sEsmNiOMKecUS6OtHiKunkF/S/Gp+AW1FpxmX2CcdSEY0sT6SQdVFr5KTBjnHSIgNLF21EWV/xIT+UYREazaMdbT3WauiMSEMbQjoGjGxnGPf5JcHnh8tw32rIflrPl3un6gYsv1nT8kaQjRB2fKk8gdNab7IWJNVDjjXWIKZqIQw51UFMebxBTMxiBSttujKK4lYigMMdJrDWM+AZGM0De/414iH2qM9llDDKjUEgH5mGqFQiHe9+QborkO+aUkEHQW+SKxaJTHuKaKgh1fJOxFB18+AJ7kneWAe8ldFuzqxRrI5KgkMjpY+p5CId4uSLk0+YVBoKXOinzlEGy34K/9C2/LJa9xZXEfuHml4me874lcf2VxD7jOUFGc8jb+Wf98o9ssFc6Uf7rkyWKnDxScKV/igv8jsf9OJlfrYdTOUfxLAB8UB3oUgBkr0AAAAABJRU5ErkJggg==";
    public static final String FT_CODE = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACFUlEQVRIS+2V70sTcRzH3/fDubvppazmmubWNCaR9mDZryeWT4sgKISCyGfhg570oH8kKHxuQUjRg4h+gFPoiQZBSlLZUMLhwP0I5xzb3XR391nuYLt5ckqFLzg+fN4f+L7ue/flDv8NDFWN8QdRv6wob6m1hNTmSB7raRrqve7+RdEfDJKx+wsneHbzO7WWaGlvhO+UGM2v5wfDN3xLFGuwVG2BYZigQ3REPr9MBSjSsFWiwrBMgHcqkenxlSBF9ktUSjvyCy5+YvZFvEvt90SiUhJ1QuAjc6/S3bZJ5HwR2ZRsuDbSckdmLRex7XSZsWePq5IDiSX+LgnLMejoa6LOiLdHRINQe6kdSVTBhTtenL3lgdjCU6rD8QzCN49g4F47HDVEdSWa4K4XbSEBU6MxZNMyTXQUeROTj2NwShwGRkoikaPJNqYStnSXF4e98HQLmHwSw2o0RxMjmdUCJh4to9HF4dKIT6uVmEo8XQKOnnRh+UsGicXqgjLriQIWPv7W/iud4WZKdUwlK9+ymHkWh79fQt9VN6XVOX5OQu8VN+Y/pPBjKk2pTt13sjizhumncYQut+L0tcOUGgmel3BmyIP590nMvk7oYQV1JSpLn3RRoL+56ukKDbbi67sk5t4kKTVi6Svc4GRRyBWp26ZWXmZHOylTayEzgYolyW45kFhiXySGI/z84c9DxQ3lNrX/EsAWah2bT1WFkm4AAAAASUVORK5CYII=";
    public static final String FT_CONTACT = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAABhklEQVRIS+2Tz0rDMBzHv2m3tpvKNlCQHYbDCaIo+AJKEbz4AHsq38IH8OTJk38OgifBsSFVRHCKBx1Mum5Na7LlYNEmGTvaDy3hm5Z8f/nmF2RkZCgh7Xa7ycaViUyn2+0eua4bCjkVpNPpnLFxfyLTsSyrUK/XB0JOhbaJaZpbbAgmajq0TWbBEKM2/SDGMIyF0kN7J9dPQzx/hKgUDQyYiT+KsbfqYGleXaeWybkXoFwwsF3NixlgSGOc3Po4WHfG32Qoy+AVf/pRwoBjmQSHmwVcsAJUKE14RI3FnFBJ5iyCMFKfj9KEEAKWzEwoTWoVE/fvI6GS9FiMTo4IlY7SxGaL1Mo5XD4ks+etfNrysdtwxEw62i3ceh2N3zw78CiOYRoE7pqNBVtZp55JGAExW/gvuBl7pEhN+LrHN1+4YztIg8fZ3CliYznZ4j+R7vWtT6UGnIDd/qtH+V2RmlAWkw6q/6Rx8SpfelSodHhk1ZIp1G+0u2sWiOd5JUqpJXTGvwD4Brv3mbSXt50yAAAAAElFTkSuQmCC";
    /**
     * Fallback icon, returned by getIconImageBytes when none of the tested attributes is present.
     */
    public static final String FT_DEFAULT = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAAAvUlEQVRIS+3VwQqCQBCA4ZkNFPbQNTrkUm/QM/QQ9YLRY/gKQuCtW+A+gmzZtsawiHpoQg/BfLAs48EfBkEQHEh3VFyLI7zgTOPXtNb3dJkezMrc6FGk6O7CYME9SimT+CS31u7oPdFY5Gchtgm7GYQmjZCsH5oj0so8+Lyqqm07zBVpV5ehwk9oskjTNOCc6x/jHi4f+4RP6PFC4yRmW1eXRFgkwiIRFomwSIRFIiyDf3xZluv6We9p/BcAb7v3PMCV4HwBAAAAAElFTkSuQmCC";
    public static final String FT_FLASH = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAABiElEQVRIS+2UQUsCQRTH/3MumhqJdAhSU8zMkjAzOgVBhzp18ANE0DHBgvDcpQ/QpW+QmGCF0KFbe+8afYEysoT0UCfbadcZJElqx9ai8gfDvPd22B87b3bwZyB8bkA31qapKp3xVAyv7w7R+IqUTF7zShOJzw0osciEkKGOhtUWg4UoauHAz1/XpEXyVYhEgrD2K/QkF+ClBqZKdDRRgFrsCi1kg7xkvkRHE/mpzXmuHudG9bwrEh2tTyOQ+xS1mA+ZJ3l+Au7LLYNUHrwoV5SWI6ym1meJiguemkbXtust/1lidwCRSSA8DsgyEJ0Chj38YXvEJA4nsLMLpLeBzQzLU1vA4hJf0B4xyVgYGHABp0Ugk+bFzzEuCYaAiSiL3W5NqG2XQYxL4gkgMcfi2Awwv8BiAxiXHOWBfJbFhUNgf4/FBhDrSYf0JEJ8i0TsqndpP6LHB5RugFqVXSvhCFB9BG5LfNF7xL6kVgOuLplAp15n+QcCnV7jhfiJ07U6iBfrMk9/E8ArdtxZIVZqaDcAAAAASUVORK5CYII=";
    public static final String FT_FOLDER = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAAAc0lEQVRIS+3VsQ2AIBCFYc5YuIMDwACWbuQOLmjouVE0JngJV5LIxdjo+5rjVX+JA4BblFJa5I5l1hHR6b1fdZoRM29ypzLrcs57CGHQadYUEYeEZn2btUYe6fS+ChETREwQMUHE5DsRks+ojzGSbvgF5y4LXh3U0kc1QgAAAABJRU5ErkJggg==";
    /**
     * Returned for the "pdf" attribute, which is tested before all the others.
     */
    public static final String FT_PDF = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACGElEQVRIS+2UzWsTQRjGf5NtE2OTtodGUUsT00prEJGi+FFbqvbQk5Cb4EUsqRLRS/Gg/4igB0GUINQvEAqKuqLoVRS1tqV+BE3SHgr98CS7ne0MpbnskmQrKP3B8M7zMMzDzjs7/DcIXVewzg31ELDGtKyMtkSerr2DgXQ6r51VAroqDNsQiGhVIxhKYQjTGr0d17utUh5SIyIgkgQjpv0gl9DWCr6GOMighG2ETXv0TlJb/oc4yKC4HWp4Yd3PtTt6XUIchBBt1G0yrUd3O/wLWVyAwq+yIUrFVn6WzPIrnD3bJ2xeaukb63Zca9kIqYjaQ0IhSHaouZD3KC5/9paY0praQ2JbIXtJzY8NQOYCdKWU1riH7JQvw7btcKQXevogvFn5hgEHDkFvP0SjyottgdQeyH+HyQnladxDBgbh4gg0NUHnbrh8Ferq4UwG+o9DvZyfTKu1DRGIyNHYCM3NytN4H9fb1zD2GG5el5sGYV83dO9X+vlTeHhPrfs2LcdXmJqEL5+Vp/EOWVpU1bZhYV59ldPgefmMOPxeUtUF75CDh9URtO+CHa3w/h2UirLJJ2SPwvLYZPXAO6RQgKHzcOo05G7B7AzcuKZ6NHIF5uZg/JNaW5RrZ0pqvgb3BzKThekpePZEG9Xh/iUfP8gr+UOL6nEPefMKJsa1qB7vnvjARkhF/JWQsv/EHh5uwfhzVMt/CVgG73F9Y8+7Jv8AAAAASUVORK5CYII=";
    public static final String FT_PICTURE = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACKElEQVRIS+2VQW/TMBiGXydlhe0AiCEuhU4DsQNHDhyR0DggIc6c+TnAn+AHcERCmqZVHFEHZVubpistHdCSZk3bDba0NDZO4pZmbdKly5BAPJJlfZ+jPPZnO8E/AxG9w7MMvce7V24UjiuzqCRncf9uQvosUgMk0TswiUgg5Ow0bUYmS7KM1GqVJsXrBngkJ4UQsjgDpNZqbEGkHCKV2EgSWYgRllqpsEWRil5iw2uePBdna6save7GpwQBuRanvHQavRGZ5OAnoJvettshCeMHUp4j/HSDLROGFRFGxrFWkpgDbp4H4rJIhGSi5MFV4DHfvkf89D9ZAi7wMxqWQMmlOHDrogg4czHg9mURhCBQIo8ZjXl28XgESvRDYOe7CDg9CmQaIghBoITx9rIMvOafvDc14MU2oHHxOCil2G8NzWiIQImNxU1bTeCtDjQ7InkEalHkM9vIriswdP7wESZKJmELlEwBrUabr4ZB/VBEQzPEqMuJJH1B29gTGV5ixlDY/Ai99nvzppZYXJB7r3oEfWxRMVtCvcprzPGVdDtdGPXR+tpYlgXlnYq95r7IjOKKyvj2pT5e0jW72ErnoW4U+bJ3RdbF6lnI2YKWv2CYkvJpVNKxBet5mAfmYDb1qivqC/yOqh8eifG1gWxacQR9HFGuhNqO5gra4QQ2HklhswTzcMxl4HelrFamEtj4bnyU/JeE4o9IPL+gh8/T82dY744I/yaAX8Gc9xhXxlutAAAAAElFTkSuQmCC";
    public static final String FT_PRESENTATION = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACfklEQVRIS92UTUhUYRSGnzs6zThZpqkYmoqplGRRYT+UCZZRBLaIIAyLfiGCggjatShaRLYTKywKalNCC4vsB3EIMRe1iLJahBURRSQR0Q+GczvX7+CMM3Bn1HGRD9y5nPd+870z7znfZcpg6X2Y0Nm1m7CsO1qOjTkV/RQsrPXUHPqgyggevY9gYXnGdXnTSkkNBEOdzUW61QgxJhPBsqwSfIGg3XW+WKVhkmriYHk8xbbXF7QftpSolHwTBzEqsgP+rlDnhXlOPSkmDpblKcQ3LRjqaS2NmS55eFfLsTFb+p05V4sw9tDgx+SZuDBpcUUyPpOUVAhkQlqGCu4kbuKfCdX74cBNqNwMKxvh4C3Ycx2WN4DXrwtjScwkvxJ2XzWbzchRUXh0ETpOQ958aGyFrEJ9MJr4Jjky6lvPmHiisW349AraT8DTNth2DtKz9WEYdxNLhm/jcYkiTQUXnrXDywdQe1iFMO4mhcsgt0yLBOi9BgWL5LwUqGBwN3Gy/vEl9hr8rQui+PsH+nuhuEoFg/thdCYq1atFFKv3wte3pheRrNhhRjvYokI8ky2nJLKlMDSoQgRO03uuSC9uq6Cs2ml66Eye4m6yZp98yGbdl02dCPUnJbLH8KJDhXg9edMNC9abE54I07PMP3f6EoG7yefXMPDOnO64SCjO+Pbdg1/fVDO4mzjcb4KKDVC1XYpR6YZJkeGoOwoZeRLtJRXDxDf5OQA3jkBZNTQ0S3zr5NWSa5o7Kx8W18Mu6ZkTVdsxM8ZRuDc+Ekt+T3mNmNTJ+SkHX7rE8l1eK33wXL7y/okujCVxkwkQP64kMHVMRvXEbqrJtrGXaPk/Af8ATmyZx8I2f20AAAAASUVORK5CYII=";
    public static final String FT_SPREADSHEET = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACC0lEQVRIS92VWy8rURTH18x0aDtahCAklPLgFkIiGk8+AK8+gUeJhCA577z5CBLf4PRE8EDMFzjnAec0qgjifonoRV2m++y9u1KdZrSdGNdfsjL9r8zsNWvNf+/CeyDgNQkhTOtz+UNAEAj+1qFfcPXnIAjEj8oUvuLSHZ+7rH+2qf0QUylEvL6aIkn2KpKkju3+rsNUCsuKMCRBaHASuzq5F/BgimNpEYYkip5CIOro1noDpqwvwhBBqHMXyGvjwQ1vUr8RdOFah01Sp7Y3Gy1zV4vigkaHguqZeEI7sqxINt5sXOlk7cRL2y+SbKjy5+LxHo7v46hyFFnp7GPeh4j2xHWPuxQC0TCEURtRXWAH9eYSxkKbmMmjyEhwHQKxMNdLHT6YCP2Fjegt10YMVdTwl0kv8vHfhHVSYpPhLqFx3aq4Ye8uCjHURpTLhbB4dWpuXDP7QQjRhRnzzV0wTfVWLMK1EQNlVVDvcJobF3PJfjzGg3V0kqaNgjkrk5yd/AnfwNlD8sHhag8s0FGwQi/R6SqGc3q/qU6eCElFgv75pWuj0Ghk8jksXGt38IOPhVO06bRRVNHNmEnOTlz0WImiZTuohXeo0yJZLFxJLbx8fWbOwt9jx/vbe6HbVcJdxVBEie6VREobIdMDde7kAH7s/sNMjiJW8S7j+j5F9N9k7Vc5gNaG6isB8B9OXyvuTMRWwAAAAABJRU5ErkJggg==";
    public static final String FT_TEXT = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACWElEQVRIS+2WzWoTURTH/5OZfDQpjhhssYYaxUZtY1MRWtyJCxd9A/ENBF/AjU/g0hcQwSfwA10EFWOxNE2ToknUttY2qSTVOkmIk8x0vDM9ivmamZBZuOgPLpfzPxf+955zLzM4pB84mg2S6eQ8r/HHKbSFKIqvwuHwOoVdaTFJraQSHMddodAWwWBwGxquhUKhPEkduGgehJO8wMdLpdI5ijtwwgTs9GOqqsYLhcIFklpwxMSAwwmO5+LlcnmSlL84Z8LgwI0qqhIvFotRkgwGNqlWq5Ak6d8xIlWk55Q2GNhElmXU6/X2EaS0gaPl6sX/Z6IoKu4/fIKnL5dIsUdfJuncBt5/2sSLNynIjSap1vRlkkhmcTo0CkVVsbT6mVRrbJt8/1lFdm0LV+cuIjpxCm+XP1DGGtsmC8tZeD1uTJ8PYy4WwdrXb9gp/aCsObZMNE3DQiqHS5Nn4HELmIqMI+D3IcGM7WDLJLe+jd29inECHYHncTl6Fu9W8lDVfUMzw5aJ3nAfK9UvdqNW81+MIQ77UanVkclv0KreWH60anUZd+496LpjvYxTE+O4dXOelAOY3piJzXgphEBzTxbTH41HePf2DYwERVIPePY6icfxRexJNRw9EiC1E8ty6VdVfxvtBjqz0xG2a3bz2KUww9Rks1DC1s4uZqnh7RwThxEJj7GNZI3S9cK0J3qZ5KaCIa8bLlf3/TRYvsnW+X0e/TNsaO09MT2JIPAIDHl7Gujo70Zf88egG5Y9cYIW+0wmc13RlL5+7rrh0lz7sVjsEYWH9APwG1cA6bx6VkSjAAAAAElFTkSuQmCC";
    public static final String FT_TEXT_RTL = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACI0lEQVRIS+2Vz2vTYBjHv28ClpANHKlT62hrJ8Xi2CEeiuvBnydBhF1VUDzNq3/ALopXjzt52EmYt6EnwYJgD7rZxiEtlfprsw11q+vSdt2Sxjdv3421cxssOUzYB15evs8b8unzvk2CQw4chM+MTCaTs2Ef43FPJEla8Cv+64qi/OSlf9It0Wmln8c9kWUZco9csC37SiAQ+M7L2xD4vG8ISEQQhGSxWAzz0jZcSxgEYSKQZKlUivBKB95I2oSo7I2u64M8b+JKYpomGo3G1hE0akZS07Q+fgnDlaTZbKJarXYMwzAGqNzPL2F4uV078v9JKssGnr14jUcTU+d4ieGpJPUxi5m5L9DLlTFeYngmsW0bqXQOg8ETTrx2YfRBiC1QPJPkCgtY+rOC2zcvoUeWTBGtu3zJO8k7ulUR2kW/chT+vt5XsHEP4+Ps/p5Iao1VZLJfER+OshwNn5wEIaGE9vuqkz2RvNfybFaH2m+UG5fjc/STMQtY953s6lW/wZOJKdRX15BQz7Kcms09LVeWVXqv+FpLPOW6kx+/ypgvLaJXlpClh++MlVp9hBDSosuij1i3XHfy/OVbpD8X8PjhHYhC+zdbphVVVTWfGB2bpv/toKtO1tdNfPiUx/mhM5uCrRAbk7SjYVeSeX0RpweOY4SfRTfiUt3pZNqTg+9mY7t49O5h3I2OTtJaeoY+qR0fnP3gO+K7GIvFvvF4yIED+Atwh85fnX5zCgAAAABJRU5ErkJggg==";
    public static final String FT_VIDEO = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAADk0lEQVRIS82WX0hTURzHv/vjddu1zabzz0SnzrIMW2SYZGViGJQQAw2CMCLE/hBRD/UQQT3Uew899NCDL5FkRVBJD9EqLCg1SiNIl6XNf1tzs/1xf+3c68l5ZphOiT4vl/O9l/M9v3O+58fFv0BCnyKPT31O/ikP8nS4JHxq3nfkcsEUHTIwJh5noPHtLXvLeL+fKosnY43Smq5XVpea04aoNIuUPkUiIWBHkx5ag4Iqi0fOSY1QTFu62oYNVJqFMWm/Ooi+ly5oc5OpsjQkEkkhp+Is7+5P5FNJhDHJL+fR2+6E7YOXKktHIpXkyxURy5u20UIqsSblB7NQ0ZiJgDdClcQgFRmUvPxZz70xozBmTJ5eG0JKehKpaBVVEocY5UEpt/Q+cBUx6bp9uq8xOUXWosnmYF9iwtRZHJQaOR3FiIambYyJ44uvsavN0eIaDlBleaytSoW1w81uV3AqiqrjemjIqlYCjZ5D5dFs1uTFjRExXTqjkirLo7vNLj4Zk6y1Clhfu/G18ydVlgenkqHj5ghrsvN4DsrqdQgHo1SJwamYTxfFZjKXsCsyOhbZnddsWlOpMYf8UbiGg1SdYc+5PBJvDu6RIMKB+Yv4E+RiYuuhTNZkT8Exk63XayZ9CB4HaWRzWFezGpnFKhRt10CplotmIRKUhRC+8U6E2e2qPZuDZF6GkU8+qsxHJpeIRnsvGFDWoINq9fy78Zvi6lTSojysiSKNIxHOEaP3N6TEzLhtxmzLgQzw2iT6JoZwHttJV2dMHl4cgK3HA13h4iMslUmQvV6FrHUqqsTovmsHTyplTNQZHDpbxzG6wHbNxUf2W7gLj658g/WVm6oxhDOzXLfFncn5XJTUauH5wR56PF5nGF13xvGYTN5P2kY0PE3fsGxpyIBilYw16SKrEg41d1MKVVi8xFyotP2qsPJJRCN/nvw3jgG/ePeYCNfom01kq8wcSdjkGHtPBIN39x1wDgUwvfDcszgHA2KVTCVl9WmY8kTw/b2HKjFsPd6/rjye7BIen5+7WJOcDTx2nSB3JYUpMGEKK9TYtD+d3a7S4GETafNm4bCEUpeLwzqF0n1athIFOQsh28MfE/+RmEvQH8Gz+AjXXcqHsVIj5n8lEDp6kiIuwp+eOLGxLk08sJXA8yOM6pNxEa7SNZnsVr9Z+CFwx7X6RCBzgSMhYn4kWs/0aiNhzpBEel1o4Uv/vwH8AjwSMs/hyTErAAAAAElFTkSuQmCC";
    public static final String FT_WIKI = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACfklEQVRIS2OgB2CE0mBQWFjI+enTJz4olyTw58+fjwsXLvwB5aIAFEvS09OTY2Nj57CxsUFFiAfr16+//P79e5cZM2a8ggphByBLvn379p8csGPHjv/z5s27kpycLA41Dg6YoDTFgIWFhSEuLk7b1tZ2X1ZWlgRUGAyoZgkIMDMzM8TExGiZm5vvT01NlYQKU9cSEABZFB0drQH00f7s7GwpkBjVLQEBqEXqFhYWB1JSUmSoZsnnz58Z9u7dC8f79+9nEBcXV5WXl98PVQIBlKQuXODQoUP/aRJc6GDgLVl1/CnD9F33GWbsfsDw5vMvsNi/f/8ZVhyDiIPwlx9/wOL4AF5L3n/9zfAaaPipu+8ZaldeZ3jx4SfDhG33GNacfMbw6tMvsBzQToKABUpjBekuCmD65cefDHWrrjPkL7gENrTQS5nBWl0ILEcMICpOxPnZGRpDNRl+//3PEGcnS5IFIEB0xIvwQkpmMT52ME0KGPjURS0waglJgGhLdl6CVN37r71h+ENMDkQCeC159+U3MGf/ZNh45gXD3H0PGUyUBBjO3fvA0LP5DsMrYAYFyYGKGVDRAiodQODtl18M337+BbNhAK8lLetuMmTMvsiw8OAjBh8jCYaqQDWGEl8VhnP3PzBkzLkIlnsHNBxUzLRvuAXWU7PiOsOOi3gaLOj1yaM33/7ffv7l/92XX6EiEPD8/Q+wOAj/Bobd608//z8GqgWBB6++/n/35ReYDQIE6xNZYU4GFQluBiUxLqgIBEgIsIPFQZiFmRFcGsgA1YKAvCgXgyA3K5gNA4MrdVECMJqpmZmZZDVTcYHLly+jWgK0QBAYV9JQ7lACDAwAGRmuLkXgc8kAAAAASUVORK5CYII=";
    public static final String FT_WORDPROCESSOR = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAABu0lEQVRIS92VS0sCURiGv7mqaWaChotStHa1addGatmyTS3bRQQt+gf9ilq2rqRoE0FBQtAiiKIiiRCJKBK7DKEZjuN0zvChTsHoodEuDwzD+zH4zLznOAPtgMOzwdxa1lMSBB9GJmRNU5Yme/IYTZgkM6u5WdD1ZYxMDIakdK/fMTYx1HGLoyo8nr+NLPAxHirJxPFzGEdVbJNQeI6LSrKc3DwpRnBkYKuEQkQRXtSSiSMliiP7JRQiCksucX/jXIkZ2Zi2ACLqE0BMbl0U+23bXSGvCF7n13sulfU72yRWtKyueiyfZCAggUM0XdIUD68aPBY0TA0ki+N+0rWAqXkSp3nYvSpiaiCRBM58QZNoug5aBQPBck1kIqF1sRwcuat6AcX2uvZITeukrnosJWG/aDwNC0qxArl8bdEplhK7sJQsjPog2Mm+u7YvC3CQfsfUQDIScYJbZquLcp1T4ealjOk31DU17IFuF9ub5+y+BIeZWlUUy18oazqoZKOwHJ//I5Sfrysec4LHwf6iTmVVyDypmBpI5uNdEPCwb+Gd1JtpXdpSV1s+Wv9HYlqT6ZWMT3K6gxj/EgAfbzzTfNEE590AAAAASUVORK5CYII=";
    /**
     * Returned for the "compressed" attribute, not for an attribute named after this constant.
     */
    public static final String FT_ZIP = "iVBORw0KGgoAAAANSUhEUgAAABkAAAAgCAYAAADnnNMGAAAAAXNSR0IArs4c6QAAAARnQU1BAACxjwv8YQUAAAAJcEhZcwAALiMAAC4jAXilP3YAAAAZdEVYdFNvZnR3YXJlAEFkb2JlIEltYWdlUmVhZHlxyWU8AAACiElEQVRIS8WWzUtiURiHf46SIQyFkgRKEFQmuRBBhbJkNkIi/gHiwo0WiMtW6WZoVbtAyIFo02I2IdKmRbQXFSpoDHLIMCYakD5kBClwzrm9DchwvR2TmQcu1/N75Twcz4cH/wIVvSVisZiu3W7PUlOIgYGBb+l0+gc1O+iQLC8vWwYHB88tFgslylxdXaHZbKLVan1XqVSzW1tbP6n0h78kZrP5fHV1lRJltre3MTk5iYODA9Tr9QITftrd3f1FZYkP9H4XQ0NDiMfj0Ol0TvZ89Xq9GipJ9EXCMZlMfE6h0WgC09PTaYol+ibhWK1WhEIh/pH5YkkpZPRVwpmbm8Pi4iLYIvi8tLQU4VnfJZxgMAiXy8UX1ZdoNOrry+q6u7vD8PAwJS88Pz/j5OQEbN81OlbBWygWiyiVStLPYrPZ4PP5cH9/T9VO+HcymcxHar7AR7K2tsbk8rC90L64uGizjinpTiKRaAvPiV6vx8TEBAqFAtbX11Eul6kiT88T73a7EYlEMD4+Tok8wpKjoyMkk0mcnZ3BaDSCnXVUkUdYsrCwgFQqBafTSYkywhJ2bECr1WJ/fx8rKys4Pj6mijzCEnak4+HhAX6/HxsbG7Db7VSRR1iSz+exubkpbbS30vOc8GVcq9WkPywlhCWv8JFks1lcX19TIk9PkpubG4yMjCAcDmNqaopSeXqS7O3tYWdnB4eHh5R0R1jCT9fLy0sEAgGwM4zS7ghLqtUqRkdHMT8/j0ajgcfHR6rI05NkZmYGarUa/OrE20oIS56enlCpVJDL5XB7eyu1lRCW8FE4HA4YDAZ4PB6MjY1RRR5hCe+Ud/768KWsxLuvqUqcnp7278L9nwF+A56NIDh9BJFPAAAAAElFTkSuQmCC";
}
