/*
 * Holds the string constants for the elements, attributes and fixed attribute values of an XML
 * markup. The suffix on each name marks its role: _ELT for an element name, _ATTR for an attribute
 * name, and _VAL or another word for a value. Because this is an interface, every field is
 * implicitly public static final, so code can implement it or refer to the names directly.
 */
package obmerix.util;

/**
 * Useful constants
 */
public interface DXLConstants {

  public static final String ALLOWMULTIVALUES_ATTR = "allowmultivalues";

  /**
   * NAME_ATTR and NAME_ELT both hold "name" but are separate constants, so changing one leaves the
   * other as it is.
   */
  public static final String NAME_ATTR = "name";

  public static final String RT_ATTR = "richtext";

  public static final String PARDEF_ATTR = "pardef";

  public static final String PAR_ATTR = "par";

  public static final String DEF_ATTR = "def";

  /**
   * This is the text "1", not a number, so it can be written straight into an attribute value
   * without conversion.
   */
  public static final String ONE_VAL = "1";

  public static final String ID_ATTR = "id";

  public static final String FLD_ELT = "field";

  public static final String TYPE_ATTR = "type";

  public static final String KIND_ATTR = "kind";

  public static final String EDITABLE_VAL = "editable";

  public static final String DTFMT_ELT = "datetimeformat";

  public static final String SHOW_ATTR = "show";

  public static final String SHOW_DATE = "date";

  /**
   * SHOW_TIME and TIME_ATTR both hold "time"; choose by role, since editing one will not update
   * the other.
   */
  public static final String SHOW_TIME = "time";

  public static final String SHOW_DATETIME = "datetime";

  public static final String TIME_ATTR = "time";

  public static final String TIME_HM = "hourminute";

  public static final String NUMFMT_ELT = "numberformat";

  public static final String FORMAT_ATTR = "format";

  public static final String CURRENCY_VAL = "currency";

  public static final String GENERAL_VAL = "general";

  public static final String DIGITS_ATTR = "digits";

  /**
   * This is a string, so code that needs the digit count as a number must parse it.
   */
  public static final String CURRENCY_DIGITS = "2";

  public static final String SUBFORM_ELT = "subformref";

  public static final String SHARED_FLD_ELT = "sharedfieldref";

  public static final String EMBEDDED_VIEW_ELT = "embeddedview";

  public static final String WIDTHTYPE_ATTR = "widthtype";

  public static final String WIDTHTYPE_VAL = "fitwindow";

  public static final String HEIGHT_ATTR = "height";

  public static final String HEIGHT_VAL = "2in";

  public static final String CODE_ELT = "code";

  public static final String EVENT_ATTR = "event";

  public static final String SINGLECAT_VAL = "showsinglecategory";

  public static final String FORMULA_ELT = "formula";
  public static final String EMBEDDED_VIEW_FORMULA = "@GetField(\"id\")";
  public static final String STORAGEFORMAT_ATTR = "storageformat";

  public static final String STORAGEFORMAT_MIME = "htmlmime";

  public static final String TABLE_ELT = "table";
  public static final String TABLE_COL_ELT = "tablecolumn";
  public static final String TABLE_ROW_ELT = "tablerow";
  public static final String TABLE_CELL_ELT = "tablecell";
  public static final String RUN_ELT = "run";

  public static final String MINROWHEIGHT_ATTR = "minrowheight";

  /**
   * Lengths are kept as text with an "in" suffix and are never computed here. For example,
   * 2.5076in plus 8.3278in gives 10.8354in, which is less than REFWIDTH_VAL.
   */
  public static final String MINROWHEIGHT_VAL = "0.0201in";

  public static final String CELLBORDERCOLOR_ATTR = "cellbordercolor";

  public static final String CELLBORDERCOLOR_VALUE = "silver";

  public static final String TABLEWIDTHTYPE_VAL = "fixedleft";

  public static final String ROWSPACING_ATTR = "rowspacing";

  public static final String ROWSPACING_VAL = "0.0403in";

  public static final String COLSPACING_ATTR = "columnspacing";

  public static final String COLSPACING_VAL = "0.0549in";

  public static final String REFWIDTH_ATTR = "refwidth";
  public static final String REFWIDTH_VAL = "11.0549in";

  public static final String WIDTH_ATTR = "width";
  public static final String LABELCOLWIDTH_VAL = "2.5076in";

  public static final String FLDCOLWIDTH_VAL = "8.3278in";

  public static final String VALIGN_ATTR = "valign";

  public static final String VALIGN_VAL = "center";

  public static final String FONT_ELT = "font";
  public static final String STYLE_ATTR = "style";
  public static final String BOLD_VAL = "bold";

  public static final String KEEPWITHNEXT_ATTR = "keepwithnext";

  public static final String KEEPTOGETHER_ATTR = "keeptogether";

  /**
   * This is the text "true", not a Java boolean.
   */
  public static final String TRUE_VAL = "true";

  public static final String ALIGN_ATTR = "align";

  public static final String ALIGN_VAL = "right";

  public static final String FORM_TYPE = "form";

  public static final String SUBFORM_TYPE = "subform";

  public static final String DOCTYPE = "doctype";
  public static final String UPDATEDBY_ELT = "updatedby";
  public static final String NAME_ELT = "name";
  public static final String ITEM_ELT = "item";

  /**
   * The leading $ is plain text in a Java string and is not interpolated.
   */
  public static final String SUBFORMS_ITEM = "$SubForms";

  public static final String TEXTLIST_ELT = "textlist";

  public static final String TEXT_ELT = "text";

}
