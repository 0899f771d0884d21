/*
 * Parses an XML string into row and column counts and a text table. Each method parses the whole
 * string again and searches for every element with the given tag below the root. The counts are
 * kept in static fields that xmldata uses to size its result, so callers run rowlength, then
 * collength, then xmldata. Every exception is swallowed, so a bad input yields stale counts or an
 * array of nulls, never an error.
 */
package kr.co.telrotor.util;

import java.io.ByteArrayInputStream;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class xmlLibrary {
    // 행 개수 찾기..
    public static int rowlength = 0;
    /**
     * Both counts are static, so every instance shares them, and each keeps its last value when a
     * parse fails.
     */
    public static int collength = 0;

    /** Reads every external entity and DTD as empty text, so a reply reaches no file or address. */
    private static final EntityResolver NO_EXTERNAL_ENTITIES = new EntityResolver() {
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    };

    /**
     * getElementsByTagName on the root searches only its descendants:
     * <root><result/><result/></root> gives 2, while a reply whose root is itself <result> gives
     * 0.
     */
    public int rowlength(String xmlp,String tagName){
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db=dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc=db.parse(new ByteArrayInputStream(xmlp.getBytes("EUC-KR")));
            Element element=doc.getDocumentElement();
            NodeList parent =element.getElementsByTagName(tagName);
            rowlength = parent.getLength();
        }catch (Exception e){
        }
        // After a failed parse, the previous static count is returned unchanged.
        return rowlength;
    }

    public int collength(String xmlp,String tagName){
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db=dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc=db.parse(new ByteArrayInputStream(xmlp.getBytes("EUC-KR")));
            Element element=doc.getDocumentElement();
            NodeList parent =element.getElementsByTagName(tagName);
            for(int i=0;i<parent.getLength();i++){
                NodeList child_ite=parent.item(i).getChildNodes();
                // Ends with the child count of the last matched element. Child nodes include text,
                // so <result> <v>1</v> </result> counts 3.
                collength = child_ite.getLength();
            }
        }catch (Exception e){
        }
        return collength;
    }

    /**
     * Depends on the counts from the two earlier calls. An oversized row stops filling, and the
     * remaining entries stay null.
     */
    public String[][] xmldata(String xmlp, String tagName){
        // If this parse fails, the array is still returned, with the earlier counts as its size
        // and every entry null.
        String[][] strdata = new String[rowlength][collength];
        try{
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db=dbf.newDocumentBuilder();
            db.setEntityResolver(NO_EXTERNAL_ENTITIES);
            Document doc=db.parse(new ByteArrayInputStream(xmlp.getBytes("EUC-KR")));
            Element element=doc.getDocumentElement();
            NodeList parent =element.getElementsByTagName(tagName);
            for(int i=0;i<parent.getLength();i++){
                NodeList child_ite=parent.item(i).getChildNodes();
                for(int ii=0;ii<child_ite.getLength();ii++){
                    // Columns follow child position, so whitespace text nodes take columns too; an
                    // element child gives all the text inside it.
                    String rst = child_ite.item(ii).getTextContent();
                    strdata[i][ii]=rst;
                }
            }
        }catch (Exception e){
        }
        return strdata;
    }
}
