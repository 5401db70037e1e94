package obmerix.util;

import com.ibm.commons.util.StringUtil;
import com.ibm.form.nitro.source.application.AggregationTypeField;
import com.ibm.form.nitro.source.application.ApplicationSource;
import com.ibm.form.nitro.source.application.ApplicationType;
import com.ibm.form.nitro.source.application.BaseType;
import com.ibm.form.nitro.source.application.CurrencyTypeField;
import com.ibm.form.nitro.source.application.DateTypeField;
import com.ibm.form.nitro.source.application.FormType;
import com.ibm.form.nitro.source.application.NameTypeField;
import com.ibm.form.nitro.source.application.NumberTypeField;
import com.ibm.form.nitro.source.application.StringTypeField;
import com.ibm.form.nitro.source.application.TimeTypeField;
import com.ibm.form.nitro.source.application.TimestampTypeField;
import com.ibm.form.nitro.source.application.TypeField;
import com.ibm.form.nitro.source.application.TypeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * A collection of helper methods for dynamic LEAP generation.
 * 
 */
public final class LeapUtils 
    implements DominoConstants
{            
   /**   
    * Determines if the given form designated by the UID is a Table form or not.
    *
    * @param app                         the sface model
    * @param formUID                     the target form's uid     
    * @return true if a Table Form else false
    */  
    public static boolean isTableForm( ApplicationSource app, String formUID ) {
        boolean bIsTableForm = false;
        ApplicationType.Ui appUIs = app.getUi();
        List<FormType> forms = appUIs.getForm();
        Iterator<FormType> it = forms.iterator();
        FormType uiForm = null;

        // A null UID never matches, so the result is false without walking the forms.
        if ( formUID == null )
        {
           return false;
        }

        // walk forms till we find the form details for the requested form
        while ( it.hasNext() )
        {
           uiForm = it.next();
           // The UID comparison ignores case, and the loop stops at the first match whether or not
           // it is an inner form.
           if ( uiForm.getUid().equalsIgnoreCase( formUID ) )
           {
               if ( uiForm.isInnerForm() ) {
                    bIsTableForm = true;
              }
              break;
           }
        }
       
        return bIsTableForm;
    }

    
    /**
     * Remove fields of interest
     * <p>
     * Returns a list of all the fields we are interested in. Ignoring
     * password fields.
     * </p>
     *
     * @param type                          the Property type
     */
    public static List<BaseType> getFieldList(TypeType type) {
        TypeField typeField = type.getFields();
        List<BaseType> fieldList = typeField.getStringAndAggregationAndBoolean();
        // Password fields are collected first and removed afterwards, because removing from the
        // list while iterating it would throw ConcurrentModificationException.
        List<BaseType> omitFields = new ArrayList<BaseType>();
        BaseType fld = null;
        String fmt = null;

        Iterator<BaseType> fldIt = fieldList.iterator();

        // find the password fields
        while ( fldIt.hasNext() ) {
            fld = fldIt.next();
            if ( fld instanceof StringTypeField ) {
                fmt = ( ( StringTypeField ) fld ).getFormat();

                if ( StringUtil.isNotEmpty( fmt )
                     && fmt.equalsIgnoreCase( "password" ) ) {
                    omitFields.add( fld );
                }
            }
        }

        fldIt = omitFields.iterator();

        // omit them from the list
        while ( fldIt.hasNext() ) {
            // This removes from the list returned by the type's fields, so the caller's model is
            // changed as well as the returned list.
            fieldList.remove( fldIt.next() );
        }

        return fieldList;
    }


    /**
     * Find the Label associated with the field 
     *
     * @param fld                          the field to find the label for
     */
    public static String getFieldLabel( BaseType fld ) {
        // Field types without a label branch fall back to the field name.
        String fldLabel = fld.getName();

        if ( fld instanceof StringTypeField ) {
            fldLabel = ( ( StringTypeField ) fld ).getLabel();
        }
        else if ( fld instanceof NameTypeField ) {
            fldLabel = ( ( NameTypeField ) fld ).getLabel();
        }
        else if ( fld instanceof NumberTypeField ) {
            fldLabel = ( ( NumberTypeField ) fld ).getLabel();
        }
        else if ( fld instanceof CurrencyTypeField ) {
            fldLabel = ( ( CurrencyTypeField ) fld ).getLabel();
        }
        else if ( fld instanceof DateTypeField ) {
            fldLabel = ( ( DateTypeField ) fld ).getLabel();
        }
        else if ( fld instanceof TimeTypeField ) {
            fldLabel = ( ( TimeTypeField ) fld ).getLabel();
        }
        else if ( fld instanceof TimestampTypeField ) {
            fldLabel = ( ( TimestampTypeField ) fld ).getLabel();
        }

        return fldLabel;
    }
    
    /**
     * Find the type name associated with the field
     *
     * @param fld                          the field to find the type for
     */
    public static String getFieldType( BaseType fld ) {
        // Plain strings and any unlisted type map to "text"; date, time and timestamp all map to
        // "datetime".
        String fldType = "text";

        if ( fld instanceof NumberTypeField )
        {
            fldType = "number";
        }
        else if ( fld instanceof DateTypeField )
        {
            fldType = "datetime";
        }
        else if ( fld instanceof TimeTypeField )
        {
            fldType = "datetime";
        }
        else if ( fld instanceof TimestampTypeField )
        {
            fldType = "datetime";
        }
        else if ( fld instanceof CurrencyTypeField )
        {
            fldType = "number";
        }
        else if ( fld instanceof AggregationTypeField )
        {
            fldType = "table";
        }
        else if ( fld instanceof NameTypeField )
        {
            fldType = "names";
        }
        else if ( fld instanceof StringTypeField ) {
            if ( isRichTextField( fld ) ) {
                fldType = "richtext";
            }
        }

        return fldType;
    }    
   
   
    /**
     * Only one leading underscore is dropped, and the rest become hyphens, e.g. "_my_app" becomes
     * "my-app"; null or empty input is returned unchanged.
     */
    public static String normalizeAppName(String pAppName) {
        if ( StringUtils.isNotEmpty(pAppName) ) {
            if ( pAppName.startsWith("_") ) {
                pAppName = pAppName.substring(1);
            } 
            // replace _ with - 
            pAppName = pAppName.replace("_", "-");
        }
        return pAppName;
    }
    
    /**
     * Is a rich text field?
     * 
     * @param fld           the field to check
     * @return true if the field is a rich text type, false otherwise.
     */
    public static boolean isRichTextField(BaseType fld) {
        boolean isRichText = false;

        if ( fld instanceof StringTypeField ) {
            String fmt = ( ( StringTypeField ) fld ).getFormat();

            if ( StringUtil.isNotEmpty( fmt )
                    && fmt.equalsIgnoreCase("richTextArea")) {                
                isRichText = true;
            }
        }
        return isRichText;
    }    
}
