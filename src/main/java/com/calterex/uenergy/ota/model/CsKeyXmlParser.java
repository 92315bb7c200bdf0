package com.calterex.uenergy.ota.model;

import android.os.Environment;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Class for the cskey database xml parsing;
 * is able to parse the xml and store the key-values in a List.
 * The interested among the parsed elements are the pskey name 
 * and id, the lenght and the offset.
 *
 */
public class CsKeyXmlParser {
	
	// Get the xml from the SDcard
	public static final String CSKEY_XML_FILE = Environment.
            getExternalStorageDirectory().getPath()+"/csr/cskey_db.xml";

    /**
     * this method should be called
     * to parse the cskey xml file
     * @param in, the stream from which read the xml data
     * @param chipBuildID, the build id whose keys are read
     * @return a List<CskeyItem> containing all read items
     */
    public List<CskeyItem> parse(InputStream in,int chipBuildID) throws XmlPullParserException, IOException {
        // The stream is always closed, even when parsing throws, so callers must not reuse it.
        try {
        	
            XmlPullParser parser = Xml.newPullParser();
            // With namespaces off, tag and attribute names are matched exactly as written, prefix
            // included.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            // A null encoding lets the parser detect the document encoding itself.
            parser.setInput(in, null);
            // This moves to the root start tag. The require in readPskeysEntry throws if the root
            // is not PSKEY_DATABASE.
            parser.nextTag();
            return readPskeysEntry(parser,chipBuildID);
        } finally {
            in.close();
        }
    }
    
    /**
     * Parses the pskeys' entries inside the pskey_database
     */
    private List<CskeyItem> readPskeysEntry(XmlPullParser parser,int chipBuildID) throws XmlPullParserException, IOException {
        List<CskeyItem> list = new ArrayList<CskeyItem>();

        parser.require(XmlPullParser.START_TAG, null, "PSKEY_DATABASE");
        
        // This loop ends at the root's end tag because every child is consumed up to its own end
        // tag.
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG)
                continue;
            
            String name = parser.getName();
            if (name.equals("PSKEYS")) {
            	//execute read entry only if the attribute is correct!
            	String attribName=parser.getAttributeName(0);
            	if(attribName.equalsIgnoreCase("BUILD_ID")){
            		// A non-numeric build id throws NumberFormatException out of parse.
            		int buildIdValue=Integer.parseInt(parser.getAttributeValue(0));
            		if(chipBuildID==buildIdValue){
                        // Several PSKEYS blocks with the same build id are joined in document
                        // order.
                        List<CskeyItem> listTmp=readPskeyEntries(parser);
                        if(listTmp.size()>0)
                        	list.addAll(listTmp);
            		}else{
                        skip(parser);
            		}
            	}else{
            		skip(parser);
            	}
            } else {
                skip(parser);
            }
        }
        return list;
    }

    /** 
     * Parses all pskeys
     */
    private List<CskeyItem> readPskeyEntries(XmlPullParser parser) throws XmlPullParserException, IOException {
    	
        List<CskeyItem> list = new ArrayList<CskeyItem>();
        
        parser.require(XmlPullParser.START_TAG, null, "PSKEYS");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {

                continue;
            }
            String name = parser.getName();
            // Starts by looking for the PSKEY tag
            if (name.equals("PSKEY")) {
            	String keyName=null;
            	// An attribute that is absent leaves its field null or -1. Names are matched
            	// without regard to case.
            	int keyId=-1,keyOffset=-1,keyLength=-1;
            	int attrNum=parser.getAttributeCount();
            	// At least four attributes are required, but their names are not checked, so an
            	// item can still carry -1 or null fields.
            	if(attrNum>=4){
                	for(int i=0;i<attrNum;i++){
            			String attribName=parser.getAttributeName(i);
                    	if(attribName.equalsIgnoreCase("NAME"))
                    		keyName=parser.getAttributeValue(i);
                    	else if(attribName.equalsIgnoreCase("ID"))
                    		keyId=Integer.parseInt(parser.getAttributeValue(i));
                    	else if(attribName.equalsIgnoreCase("OFFSET"))
                    		keyOffset=Integer.parseInt(parser.getAttributeValue(i));
                    	else if(attribName.equalsIgnoreCase("LENGTH"))
                    		keyLength=Integer.parseInt(parser.getAttributeValue(i));
                	}
                	list.add(new CskeyItem(keyName,keyId,keyOffset,keyLength));
            	}
            	// This consumes the rest of the PSKEY element, including any children and its end
            	// tag, whether or not it was read.
            	skip(parser);
            } else {
                skip(parser);
            }
        }  
        return list;
    }

    /** 
     * Skips the given tag
     */
    private void skip(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Precondition: the parser must sit on a START_TAG.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        // Example: for <a><b/></a>, start b raises depth to 2, end b lowers it to 1, end a lowers
        // it to 0, leaving the parser on a's end tag.
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
}
