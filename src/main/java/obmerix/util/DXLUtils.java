package obmerix.util;

import com.ibm.commons.util.io.ByteStreamCache;
import com.ibm.designer.domino.napi.NotesAPIException;
import com.ibm.designer.domino.napi.NotesDatabase;
import com.ibm.designer.domino.napi.NotesNote;
import com.ibm.designer.domino.napi.dxl.DXLExporter;
import com.ibm.designer.domino.napi.dxl.DXLImporter;
import com.ibm.form.nitro.service.xml.XMLUtils;
import com.ibm.form.nitro.source.application.AggregationTypeField;
import com.ibm.form.nitro.source.application.AttachmentTypeField;
import com.ibm.form.nitro.source.application.BaseType;
import com.ibm.form.nitro.source.application.CurrencyTypeField;
import com.ibm.form.nitro.source.application.DateTypeField;
import com.ibm.form.nitro.source.application.NumberTypeField;
import com.ibm.form.nitro.source.application.TimeTypeField;
import com.ibm.form.nitro.source.application.TimestampTypeField;
import com.ibm.form.platform.service.framework.exception.ServicesPlatformException;
import com.ibm.form.platform.service.logging.Log;
import com.ibm.form.platform.service.logging.LogFactory;

import obmerix.impl.nl.Messages;
import obmerix.impl.service.DApplicationDeployerService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import lotus.domino.Database;
import lotus.domino.DxlExporter;
import lotus.domino.DxlImporter;
import lotus.domino.NotesException;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * {@code static} Utility methods for simplifying the manipulation of DXL within Leap.
 */
public final class DXLUtils implements DXLConstants, DominoConstants {

    private static Log sLog = LogFactory.getLog(DApplicationDeployerService.class);

    public static final Document dxlDocForFormJNI(NotesDatabase nDB, String unid) {
        Document doc = null;
        ByteStreamCache byteStreamCache = new ByteStreamCache();
        InputStream isDXL;
        try {
            //Get a handle to the ${unid} note
            NotesNote nDoc = nDB.openNoteByUnid(unid, 0);
            //Create a DXL exporter
            DXLExporter exporter = new DXLExporter(nDB);
            exporter.open();
            //Export the note and obtain an InputStream that is relative to the DXL
            exporter.exportNote(byteStreamCache.getOutputStream(), nDoc);
            // The DXL is read back from the cache only after exportNote has finished writing it.
            // The exporter and the note are recycled before parsing, because parsing uses only the
            // cached bytes.
            isDXL = byteStreamCache.getInputStream();
            //Clean up resources
            exporter.recycle();
            nDoc.recycle();
            //Parse the DXL
            DocumentBuilderFactory factory = XMLUtils.getDocumentBuilderFactory(false);
            // This flag is set to false, so DXL input that declares a DOCTYPE can still be parsed.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
            factory.setIgnoringElementContentWhitespace(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(isDXL);
            //Clean up resources
            isDXL.close();
        } catch (NotesAPIException | ParserConfigurationException | SAXException | IOException ex) {
            // Any export, parse or I/O failure is wrapped in ServicesPlatformException, so this
            // method either returns a parsed document or throws.
            throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForms.toString(), ex);
        }
        return doc;
    }

    public static final Document dxlDocForForm(Database db, String unid) {
        Document doc = null;
        DxlExporter exporter = null;
        lotus.domino.Document notesDoc = null;
        try {
            ByteArrayInputStream bais = null;
            //obtain the Form DXL
            notesDoc = db.getDocumentByUNID(unid);
            exporter = db.getParent().createDxlExporter();
            String docDXL = exporter.exportDxl(notesDoc);
            // The DXL string is encoded as UTF-8 bytes so the parser reads the same characters the
            // exporter produced.
            byte[] dxlBytes = docDXL.getBytes("UTF-8");
            bais = new ByteArrayInputStream(dxlBytes);
            //Parse the DXL
            DocumentBuilderFactory factory = XMLUtils.getDocumentBuilderFactory(false);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", false);
            factory.setIgnoringElementContentWhitespace(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            doc = builder.parse(bais);
            //Clean up resources
            bais.close();
        } catch (NotesException | ParserConfigurationException | SAXException | IOException ex) {
            sLog.debug("Exception getting the DXL for a note");
            throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForms.toString(), ex);
        } finally {
            // The finally block recycles the exporter and the note even when export or parsing
            // fails. Either one may still be null at that point.
            NSFUtils.safeRecycle(exporter);
            NSFUtils.safeRecycle(notesDoc);
        }
        return doc;
    }

    public static final String getDXLSchema() {
        return "xmlschemas/domino_10_0_1.dtd";
    }

    /**
     * Takes the supplied DXL DOM Document and imports it into the database
     * as a Form or Subform.
     *
     * @param nDB IBM NotesDatabase to save the Form in
     * @param doc Document from which a Form will be resolved and saved
     * @param bIsSubform boolean Set to {@code true} to save the form as a
     * subform otherwise set to {@code false} to save the form as a form
     */
    public static final void saveFormFromDomDocJNI(NotesDatabase nDB, Document doc, boolean bIsSubform) {
        try {
            //Obtain the DXL
            //Define the doctype
            //Write the document to an outputstream
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            Source xmlSource = new DOMSource(doc);
            Result outputTarget = new StreamResult(outputStream);
            DOMImplementation domImpl = doc.getImplementation();
            String formType = "form";
            if (bIsSubform) {
                formType = "subform";
            }
            // The doctype's public ID is the subform or form type, and its system ID is the DXL
            // DTD path. Only the system ID reaches the output, through DOCTYPE_SYSTEM.
            DocumentType dt = domImpl.createDocumentType("doctype", formType, DXLUtils.getDXLSchema());
            Transformer t = TransformerFactory.newInstance().newTransformer();
            // The serialized DXL carries this DTD system reference when it is passed to the
            // importer.
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
            t.transform(xmlSource, outputTarget);
            //Read the outputstream into a byte stream and then import the note
            InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            // This copies the serialized bytes unchanged into a second buffer in 1024-byte chunks.
            while ((length = is.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            DXLImporter importer = new DXLImporter(nDB);
            importer.open();

            // Notes that already exist are replaced, and otherwise they are ignored, according to
            // the REPLACE_ELSE_IGNORE option.
            importer.importNote(result.toByteArray(), DXLImporter.DXLIMPORTOPTION_REPLACE_ELSE_IGNORE, true, DXLImporter.DXLIMPORTOPTION_REPLACE_ELSE_IGNORE, false, true);
            importer.recycle();
        } catch (TransformerFactoryConfigurationError | TransformerException | IOException | NotesAPIException ex) {
            throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForms.toString(), ex);
        }
    }

    /**
     * Takes the supplied DXL DOM Document and imports it into the database
     * as a Form or Subform.
     *
     * @param db Database to save the Form in
     * @param doc Document from which a Form will be resolved and saved
     * @param bIsSubform boolean Set to {@code true} to save the form as a
     * subform otherwise set to {@code false} to save the form as a form
     */
    public static final void saveFormFromDomDoc(Database db, Document doc, boolean bIsSubform) {
        DxlImporter importer = null;
        try {
            //Obtain the DXL
            //Define the doctype
            //Write the document to an outputstream
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

            Source xmlSource = new DOMSource(doc);
            Result outputTarget = new StreamResult(outputStream);
            DOMImplementation domImpl = doc.getImplementation();
            String formType = "form";
            if (bIsSubform) {
                formType = "subform";
            }
            DocumentType dt = domImpl.createDocumentType("doctype", formType, DXLUtils.getDXLSchema());
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, dt.getSystemId());
            t.transform(xmlSource, outputTarget);
            //Read the outputstream into a byte stream and then a string
            InputStream is = new ByteArrayInputStream(outputStream.toByteArray());
            ByteArrayOutputStream result = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                result.write(buffer, 0, length);
            }
            // The serialized bytes are decoded as UTF-8 for importDxl.
            String formDxl = result.toString("UTF-8");
            is.close();
            //Use NotesApi to transform the string into a notes document
            importer = db.getParent().createDxlImporter();
            // The design import option 5 is passed to the importer exactly as shown.
            importer.setDesignImportOption(5);
            importer.importDxl(formDxl, db);
        } catch (TransformerFactoryConfigurationError | TransformerException | IOException | NotesException ex) {
            sLog.debug("Exception creating a note from DXL");
            throw new ServicesPlatformException(Messages.DDesignDBManager_NON_CLF_CannotGenerateForms.toString(), ex);
        } finally {
            // The importer is recycled even when the transform or the import fails.
            NSFUtils.safeRecycle(importer);
        }
    }

    /**
     * Adds a single row consisting of 2 cells, one containing the label and one
     * containing the field, to a Leap table in Domino Designer.
     *
     * @param doc DOM document to add the new field to
     * @param bodyParent Node to which the hidden item for the field is added
     * @param tableElt Table element to add the new row to
     * @param fldName The name of the field
     * @param fldLabel The label for the field
     * @param fldType The type of the field (e.g. 'text', 'number')
     * @param fld Reference to the Leap field
     * @param startDefNum The id of the pardef for the label for the field,
     * subsequent pardef ids will be increased by +1 each
     */
    public static void addField(Document doc, Node bodyParent, Element tableElt, String fldName, String fldLabel, String fldType, BaseType fld, int startDefNum) {
        //Create Row
        Element row = doc.createElement("tablerow");

        //Add left cell with label
        Element leftCell = doc.createElement("tablecell");
        leftCell.setAttribute("valign", "center");

        //Add new paragraph definition for label
        Element labelParDef = createLabelPardef(doc, startDefNum);
        leftCell.appendChild(labelParDef);

        //Add paragraph label
        Element labelPar = createParagraph(doc, startDefNum);

        //Create label run element
        Element runElt = doc.createElement("run");

        //Set label to bold
        Element font = doc.createElement("font");
        font.setAttribute("style", "bold");
        runElt.appendChild(font);

        //Add label text
        Node labelNode = doc.createTextNode(fldLabel);
        runElt.appendChild(labelNode);

        //Add run element with label to paragraph element
        labelPar.appendChild(runElt);

        //Add label paragraph to cell
        leftCell.appendChild(labelPar);

        //Add cell to row
        row.appendChild(leftCell);

        //Create right cell with field
        //Create cell element for right side and add cell element to row element
        Element fieldCell = doc.createElement("tablecell");
        fieldCell.setAttribute("valign", "center");

        //Add new paragraph definition for field
        Element fieldParDef = createFieldPardef(doc, startDefNum + 1);
        fieldCell.appendChild(fieldParDef);

        //Add paragraph for field
        Element fldPar = createParagraph(doc, startDefNum + 1);

        //Create field element
        Element fldElt = null;

        // This compares references, not string contents. It matches the "sharedfieldref" literal
        // passed by replaceBodyItem, and that call skips the field element, its type and its
        // properties.
        if (fldType == "sharedfieldref") {
            fldElt = doc.createElement("sharedfieldref");
        } else {
            fldElt = doc.createElement("field");
            fldElt.setAttribute("type", fldType);
            fldElt.setAttribute("kind", "editable");

            Element childProps = getFieldProps(doc, fld);
            if (childProps != null) {
                fldElt.appendChild(childProps);
            }

            // Rich text fields are stored as HTML/MIME. Attachment fields allow multiple values.
            if (LeapUtils.isRichTextField(fld)) {
                fldElt.setAttribute("storageformat", "htmlmime");
            } else if (fld instanceof AttachmentTypeField) {
                fldElt.setAttribute("allowmultivalues", "true");
            }
        }

        fldElt.setAttribute("name", fldName);

        fldPar.appendChild(fldElt);

        //Add paragraph to cell
        fieldCell.appendChild(fldPar);

        //Add cell to row
        row.appendChild(fieldCell);

        //Add row to table
        tableElt.appendChild(row);

        addFieldItem(doc, bodyParent, fldName, fldType);
    }

    private static void addFieldItem(Document doc, Node bodyParent, String fldName, String fldType) {
        Element fldItem = doc.createElement("item");
        fldItem.setAttribute("name", fldName);

        //Names, datetime and shared field items are stored as text
        String itemTypeVal = fldType;
        // Names and datetime items are written as text items. Names items are also flagged with
        // names="true" further below.
        if ("names".equalsIgnoreCase(fldType)
                || "datetime".equalsIgnoreCase(fldType)) {
            itemTypeVal = "text";
        } else if (fldType.equalsIgnoreCase("sharedfieldref")) {
            itemTypeVal = "text";
        }

        Element itemType = doc.createElement(itemTypeVal);

        // Number items get an initial value of 0. Rich text items get pardef 1 with an empty
        // paragraph. All other item types are left empty.
        if (fldType.equalsIgnoreCase("number")) {
            Node tn = doc.createTextNode("0");
            itemType.appendChild(tn);
        } else if (fldType.equalsIgnoreCase("names")) {
            fldItem.setAttribute("names", "true");
        } else if (fldType.equalsIgnoreCase("richtext")) {
            // Id 1 is used inside the item's own richtext, not in the form body, so it does not
            // collide with the ids that addField assigns.
            Node parDef = createFieldPardef(doc, 1);
            Node par = createParagraph(doc, 1);
            itemType.appendChild(parDef);
            itemType.appendChild(par);
        }
        fldItem.appendChild(itemType);
        bodyParent.appendChild(fldItem);
    }

    /**
     * Create an element with the appropriate number or date formatting element
     *
     * @param doc DOM document used to create the element
     * @param fld field for which the properties are needed
     * @return for most field types the return is null but for date, time,
     * timestamp, currency and number fields a child element is returned.
     */
    public static Element getFieldProps(Document doc, BaseType fld) {
        Element elt = null;

        if (fld instanceof DateTypeField) {
            elt = doc.createElement("datetimeformat");
            elt.setAttribute("show", "date");
        } else if (fld instanceof TimeTypeField) {
            elt = doc.createElement("datetimeformat");
            elt.setAttribute("show", "time");
            elt.setAttribute("time", "hourminute");
        } else if (fld instanceof TimestampTypeField) {
            elt = doc.createElement("datetimeformat");
            elt.setAttribute("show", "datetime");
        } else if (fld instanceof CurrencyTypeField) {
            elt = doc.createElement("numberformat");
            elt.setAttribute("format", "currency");
            elt.setAttribute("digits", "2");
        } else {
            // The digits attribute is set only when decimal places are given. Otherwise the
            // general number format is written without a digits value.
            if (fld instanceof NumberTypeField) {
                NumberTypeField ntf = (NumberTypeField) fld;
                elt = doc.createElement("numberformat");
                elt.setAttribute("format", "general");
                if (ntf.getDecimalPlaces() != null) {
                    elt.setAttribute("digits", ntf.getDecimalPlaces().toString());
                }
            }
        }
        return elt;
    }

    public static void addEmbeddedView(Document doc, Element rtElt, String fldName) {
        Element parElt = doc.createElement("par");
        parElt.setAttribute("def", "1");

        Element emViewElt = doc.createElement("embeddedview");
        emViewElt.setAttribute("name", fldName);
        emViewElt.setAttribute("widthtype", "fitwindow");
        // The embedded view fills the window width and is 2 inches high. Its single-category
        // formula reads the form's "id" field.
        emViewElt.setAttribute("height", "2in");

        Element codeElt = doc.createElement("code");
        codeElt.setAttribute("event", "showsinglecategory");

        Element formulaElt = doc.createElement("formula");
        Node formulaNode = doc.createTextNode("@GetField(\"id\")");

        formulaElt.appendChild(formulaNode);
        codeElt.appendChild(formulaElt);

        emViewElt.appendChild(codeElt);

        parElt.appendChild(emViewElt);
        rtElt.appendChild(parElt);
    }

    public static void addSubformToForm(Database db, String formNoteUNID, List<String> names) {
        //get the DXL for the form we are dealing with
        Document doc = dxlDocForForm(db, formNoteUNID);
        // names must hold at least two entries. The first two are joined as "first|second", and
        // any further entries are ignored.
        String pipedName = names.get(0) + "|" + names.get(1);
        if (doc != null) {
            //modify the empty subformref that already exists, update the name
            NodeList sfList = doc.getElementsByTagName("subformref");
            int sfCount = sfList.getLength();
            //get a reference to the subforms
            Element sfRefElt = null;
            for (int i = 0; i < sfCount; i++) {
                sfRefElt = (Element) sfList.item(i);
                String sfName = sfRefElt.getAttribute("name");
                // Only the first subformref named VoltFields, compared case-insensitively, is
                // renamed. If none exists, the references stay unchanged, but the $SubForms item
                // is still added.
                if (sfName != null && sfName.equalsIgnoreCase("VoltFields")) {
                    sfRefElt.setAttribute("name", pipedName);
                    break;
                }
            }
            //add an '$SubForms' item
            NodeList formList = doc.getElementsByTagName("form");
            // This assumes the DXL has a form element. The new $SubForms item lists the piped name
            // followed by three fixed subform names, in that order.
            Element formElt = (Element) formList.item(0);
            Element subformItem = doc.createElement("item");
            subformItem.setAttribute("name", "$SubForms");
            Element textListElt = doc.createElement("textlist");

            Element textElt1 = doc.createElement("text");
            Element textElt2 = doc.createElement("text");
            Element textElt3 = doc.createElement("text");
            Element textElt4 = doc.createElement("text");

            Node sf1 = doc.createTextNode(pipedName);
            Node sf2 = doc.createTextNode("metadata");
            Node sf3 = doc.createTextNode("workflow");
            Node sf4 = doc.createTextNode("accessControls");

            textElt1.appendChild(sf1);
            textElt2.appendChild(sf2);
            textElt3.appendChild(sf3);
            textElt4.appendChild(sf4);

            textListElt.appendChild(textElt1);
            textListElt.appendChild(textElt2);
            textListElt.appendChild(textElt3);
            textListElt.appendChild(textElt4);

            subformItem.appendChild(textListElt);
            formElt.appendChild(subformItem);

            //save the form DXL
            saveFormFromDomDoc(db, doc, false);
        }
    }

    public static void replaceBodyItem(Database db, String unid, List<BaseType> fieldList, boolean bIsTableForm) {
        //get a document for the form note
        Document doc = dxlDocForForm(db, unid);
        if (doc != null) {
            //get the richtext body item
            Element rtItem = (Element) doc.getElementsByTagName("richtext").item(0);
            BaseType fld = null;
            String fldName = null;
            Node bodyNode = rtItem.getParentNode();
            // bodyParent is the node above the body item. The hidden per-field items created by
            // addFieldItem are appended there, as siblings of the body item.
            Node bodyParent = bodyNode.getParentNode();
            //remove the current body item
            bodyNode.removeChild(rtItem);
            //create a new body rich text field
            Element rtElt = doc.createElement("richtext");
            //append the pardef that serves as the default for the rich text
            Element pardefElt = doc.createElement("pardef");
            pardefElt.setAttribute("id", "1");
            rtElt.appendChild(pardefElt);
            //append the body paragraph
            Element parElt = createParagraph(doc, 1);
            rtElt.appendChild(parElt);
            //iterate the supplied list of fields adding each field to the body
            String fldType = null;
            String fldLabel = null;
            Element tableElt = null;
            // Pardef id 1 belongs to the body paragraph, so field pardef ids start at 2 and
            // advance by 2 per added field, because each field takes a label pardef and a field
            // pardef. For example, the third field uses ids 6 and 8... actually 6 for the label
            // and 7 for the field.
            int j = 2;
            int addedFieldCount = 0;
            for (int i = 0; i < fieldList.size(); i++) {
                fld = fieldList.get(i);
                fldName = fld.getName();
                fldLabel = LeapUtils.getFieldLabel(fld);
                fldType = LeapUtils.getFieldType(fld);
                //Table fields are rendered as an embedded view, all other fields
                //are added as a row of a layout table

                if (fldType == "table") {
                    AggregationTypeField atf = (AggregationTypeField) fld;
                    String boundType = atf.getBoundType();
                    //Add an embedded view to the richtext element
                    addEmbeddedView(doc, rtElt, boundType);
                } else {
                    // A new layout table is started before the first field and again after every
                    // 200 fields. Fields 0 to 199 go into the first table, field 200 starts the
                    // second table, and so on. Table-type fields do not count toward the 200.
                    if (addedFieldCount % 200 == 0 || tableElt == null) {
                        //create a table and append it to the rich text element
                        tableElt = DXLUtils.createTable(doc);
                        rtElt.appendChild(tableElt);
                    }
                    //add the field to the body start with a base label/field pardef id of 2
                    addField(doc, bodyParent, tableElt, fldName, fldLabel, fldType, fld, j);
                    addedFieldCount++;
                    j += 2;
                }
            }
            // A table form always gets the parentID shared field. A table is created for it if
            // every field was a table-type field or if the list was empty.
            if (bIsTableForm) {
                if (tableElt == null) {
                    //create a table and append it to the rich text element
                    tableElt = DXLUtils.createTable(doc);
                    rtElt.appendChild(tableElt);
                }
                //append the parentID shared field reference
                DXLUtils.addField(doc, bodyParent, tableElt, "parentID", "parentID", "sharedfieldref", fld, j);
            }
            bodyNode.appendChild(rtElt);

            //save the form DOM document
            saveFormFromDomDoc(db, doc, true);
        }
    }

    public static Element createTable(Document doc) {
        Element tableElt = doc.createElement("table");
        tableElt.setAttribute("minrowheight", "0.0201in");
        tableElt.setAttribute("cellbordercolor", "silver");
        tableElt.setAttribute("widthtype", "fixedleft");
        tableElt.setAttribute("rowspacing", "0.0403in");
        tableElt.setAttribute("columnspacing", "0.0549in");
        // Both columns add up to 10.8354in, which is less than refwidth. Rows get a right-aligned
        // label column and a field column.
        tableElt.setAttribute("refwidth", "11.0549in");

        //Create left cell element and add it to the table
        Element leftCol = doc.createElement("tablecolumn");
        leftCol.setAttribute("width", "2.5076in");
        tableElt.appendChild(leftCol);

        //Create right cell element and add it to the table
        Element rightCol = doc.createElement("tablecolumn");
        rightCol.setAttribute("width", "8.3278in");
        tableElt.appendChild(rightCol);

        return tableElt;
    }

    /**
     * The label pardef is right-aligned and kept together with the field paragraph that follows
     * it.
     */
    private static Element createLabelPardef(Document doc, int defNum) {
        //Add new paragraph definition for label
        Element pardef = doc.createElement("pardef");
        pardef.setAttribute("id", Integer.toString(defNum));
        pardef.setAttribute("align", "right");
        pardef.setAttribute("keepwithnext", "true");
        pardef.setAttribute("keeptogether", "true");
        return pardef;
    }

    private static Element createFieldPardef(Document doc, int defNum) {
        Element pardef = doc.createElement("pardef");
        pardef.setAttribute("id", Integer.toString(defNum));
        pardef.setAttribute("keepwithnext", "true");
        pardef.setAttribute("keeptogether", "true");
        return pardef;
    }

    private static Element createParagraph(Document doc, int parNum) {
        Element par = doc.createElement("par");
        par.setAttribute("def", Integer.toString(parNum));
        return par;
    }
}
