/*
 * Reads an XML index that lists combined files, each with an id, an expected size and ordered part
 * elements whose names are raw resource ids. The constructor loads this index into two tables
 * keyed by id. prepareResourceFile joins the listed raw resources, in order, into an app-private
 * file, and rebuilds that file when its length differs from the recorded size.
 * selectBglResourceFile hands the resulting path to MiniBgl, or null to unbind it. A SAX parser
 * over an input stream fills the same tables by another route.
 */
package com.sylerex.development.tool;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.sylerex.opengles.MiniBgl;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;

public class ResCombineManager {
    private static String TAG = "ResCombineManager";
    
    private Context mContext;
    
    private Resources mResource;
    private String mPackageName;
    /**
     * Both tables use the id exactly as written in the XML, but prepareResourceFile looks them up
     * with a lowercased key in which dots become underscores, so an id is only found if it is
     * already in that form.
     */
    private Hashtable<String, ResourcePack> mSplitResPack;
    private Hashtable<String, Long> mFileSize;

    /**
     * The whole index is read here, so the tables are complete before any file is prepared; a
     * missing or non-numeric file_size makes Long.valueOf throw NumberFormatException, which is
     * not caught and leaves the constructor.
     */
    private ResCombineManager(Context context, Resources resource, int resourceId) {
        mSplitResPack = new Hashtable<String, ResourcePack>();
        mFileSize = new Hashtable<String, Long>();
        
        mContext = context;
        mResource = resource;
        mPackageName = resource.getResourcePackageName(resourceId);
        
        XmlResourceParser parser = resource.getXml(resourceId);
        parseXml( parser );
        parser.close();
    }

    /**
     * Works like initManager, but uses the Resources passed in, which also supply the package
     * name, and logs the new instance.
     */
    public static ResCombineManager initCombineInstantce(Context context, Resources resource, int resourceId){
    	ResCombineManager instance = new ResCombineManager(context, resource, resourceId);
    	Log.d(TAG, instance.toString() );
    	return instance;
    }

    public static ResCombineManager initManager(Context context, int xml_id) {
        return new ResCombineManager(context, context.getResources(), xml_id);
    }
    
    private String convertLetter(String input) {
        // Example: "Clock.Main" becomes "clock_main".
        return input.toLowerCase().replace(".", "_");
    }
    
    public File prepareResourceFile(String key) {
    	// Returns null only when the manager was destroyed or key is null; otherwise it returns
    	// the local file, building it first when needed.
    	if (mContext == null || key == null) {
    		return null;
    	}
        
        String convertKey = convertLetter(key);
        String convertPackageName = convertLetter(mPackageName);
        // Example: package pkg.demo and key Clock.Part give the table key clock_part and the file
        // name pkg_demo_CLOCK.PART; the upper-cased key keeps its dots.
        String bglPackage = convertPackageName + "_" + key.toUpperCase();
        File path = mContext.getFileStreamPath(bglPackage);
        
        if (!path.exists()) {
            catFile( convertKey, bglPackage );
        }
        else {
        	long localFileSize = path.length();
        	// A zero-length local file, an empty size table, or a key the table lacks skips the
        	// size check and the file is kept as it is.
        	if (mFileSize != null && !mFileSize.isEmpty() &&
        			localFileSize != 0) {
        		Long targetSize = mFileSize.get( convertKey );
            	// A Long compared with a long is unboxed, so values are compared; on a mismatch
            	// the file is treated as stale, deleted and rebuilt from its parts.
            	if (targetSize != null && targetSize != localFileSize ) {
        			path.delete();
        			catFile( convertKey, bglPackage );
            	}
        	}
        }
        // The path is returned even when catFile could not write the file.
        return path;
    }
    
    /**
     * Bind combined bgl file as BGL resource file.
     * @param key for the combined file, {@code null} will unbind the resource file
     */
    public void selectBglResourceFile(String key) {
    	if (mContext == null) {
    		return;
    	}
    	String path = null;
    	if (key != null) {
	        // prepareResourceFile cannot return null here, since mContext and key have both been
	        // checked.
	        File resourceFile = prepareResourceFile(key);
	        path = resourceFile.getAbsolutePath();
	        MiniBgl.bglSelectResourceFile(path);
    	}
    	else {
    		// unbind the Bgl resource file
    		MiniBgl.bglSelectResourceFile(null);
    	}
    }
    
    /**
     * Afterwards mContext is null, so prepareResourceFile and selectBglResourceFile return at
     * once; mFileSize is left as it is.
     */
    public void destroy() {
    	mSplitResPack.clear();
    	mSplitResPack = null;
    	mContext = null;
    	mResource = null;
    }
    
    /**
     * Joins the raw resources listed for combineFile, in XML order, into the private file fileName
     * and returns its absolute path. A key with no entry gives an empty list, so the file is
     * written with zero length, and prepareResourceFile later keeps such a file because its size
     * check skips zero-length files.
     */
    private String catFile(String combineFile, String fileName) {
        ArrayList<InputStream> inputStreamArray = new ArrayList<InputStream>();
        
        if( mSplitResPack.containsKey(combineFile) ) {
            int size = mSplitResPack.get(combineFile).getResourceNumber();
            
            for (int i = 0; i < size; i++) {
                // Each part name must be a decimal resource id; anything else throws
                // NumberFormatException before any output is opened.
                int rid = Integer.parseInt( mSplitResPack.get(combineFile).getResource(i).getName() ,10);
                InputStream in = mResource.openRawResource( rid );
                inputStreamArray.add(i, in);
            }
        }
        
        Iterator<InputStream> iterator = inputStreamArray.iterator();
        
        // SequenceInputStream needs an Enumeration, so this wraps the list iterator, and the parts
        // are read one after another as a single stream.
        Enumeration<InputStream> enumeration = new Enumeration<InputStream>() {
            @Override
            public boolean hasMoreElements() {
                return iterator.hasNext();
            }

            @Override
            public InputStream nextElement() {
                return iterator.next();
            }
        };
        BufferedInputStream binStream = new BufferedInputStream((new SequenceInputStream(enumeration)), 1024);
        
        BufferedOutputStream boutStream = null;
        try {
            // MODE_PRIVATE replaces any existing file; if opening fails, boutStream stays null and
            // the copy below is skipped.
            boutStream = new BufferedOutputStream( mContext.openFileOutput(fileName, Context.MODE_PRIVATE), 8192 );
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        
        byte[] data = new byte[8192];
        // Both streams are closed however the copy ends, the parts also when the output never opened.
        try (BufferedInputStream in = binStream; BufferedOutputStream out = boutStream) {
            if (boutStream != null) {
                int len = 0;
                // Copies blocks of up to 8192 bytes until the last part is exhausted.
                while ((len = binStream.read(data)) != -1) {
                    boutStream.write(data, 0, len);
                }
                boutStream.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return mContext.getFileStreamPath(fileName).getAbsolutePath();
    }
    
    private void parseXml(XmlResourceParser pullElement) { 
        int evtType;
        try {
            // Walks the top level of the index, and the first END_TAG this loop sees stops it.
            // Each file element is therefore consumed whole by parsePack, while any other element
            // ends parsing at its own end tag, as does the root. A repeated id replaces the
            // earlier pack and size.
            while ((evtType = pullElement.next() ) != XmlResourceParser.END_TAG && evtType != XmlResourceParser.END_DOCUMENT) {
                String tag = null;
                switch (evtType) {
                case XmlResourceParser.START_TAG:
                    tag = pullElement.getName(); 
                    if ("file".equals(tag)) {
                        final String nameAtt = "id" ;
                        final String fileSizeAtt  = "file_size";
                        String name = pullElement.getAttributeValue( null, nameAtt );
                        ResourcePack resourcePack =  new ResourcePack(name, null);
                        mSplitResPack.put(name, resourcePack);
                        Long fileSize = Long.valueOf( pullElement.getAttributeValue(null, fileSizeAtt) );
                        mFileSize.put( name, fileSize );
                        parsePack( pullElement, resourcePack );
                    }
                    break;
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    private void parsePack(XmlResourceParser pullElement, ResourcePack resourcePack) throws XmlPullParserException, IOException {
        final String nameAtt = "name";
        int evtType;
        // This is the depth of the file element; its end tag has the same depth and part end tags
        // are deeper, so only the end of the file element returns.
        final int outerDepth = pullElement.getDepth();
        while ((evtType = pullElement.next() ) != XmlResourceParser.END_DOCUMENT) {
            String tag = null;
            switch (evtType) {
            case XmlResourceParser.START_TAG:
                tag = pullElement.getName();
                if ("part".equals(tag)) {
                    String name = pullElement.getAttributeValue(null, nameAtt);
                    // The tag text is stored as the file name; catFile uses only the name, which
                    // it reads as a resource id.
                    resourcePack.addResourceInfo(name, tag);
                }
                break;
            case XmlResourceParser.END_TAG:
                if ( pullElement.getDepth() <= outerDepth ) return;
                break;
            }
            
        }

    
    }
    
    private void parseRawXMLStream(InputStream xmlStream) {
        // Fills the same two tables through SplitXMLHandler; external entities are turned off
        // where the parser supports those features, and every parse error is only printed.
        SAXParserFactory spf = SAXParserFactory.newInstance();
        SAXParser parser;
        try {
            parser = spf.newSAXParser();
            XMLReader xmlReader = parser.getXMLReader();
            try {
                xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // the parser does not support switching these features
            }
            SplitXMLHandler xmlHandler = new SplitXMLHandler();
            xmlReader.setContentHandler(xmlHandler);
            
            xmlReader.parse(new InputSource(xmlStream));
            Log.d(TAG, "resource xml parsed, size : " );
            
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * mPack holds the most recent file element, and every element whose local name contains "part"
     * is added to it, so part elements must come after a file element.
     */
    private class SplitXMLHandler extends DefaultHandler {
        private String mFileName;
        private ResourcePack mPack;
        
        public SplitXMLHandler() {
            super();
            mPack = null;
        }
        
        @Override
        public void startDocument() {
        }
        
        @Override
        public void endDocument()  {

        }
        
        @Override
        public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
            if (localName.equals("file")) {
                final String nameAtt = "id";
                final String fileSizeAtt = "file_size";
                mFileName = atts.getValue(nameAtt);
                mPack = addResSplitPack(mFileName);
                String sizeStr = atts.getValue(fileSizeAtt);
                // As in parseXml, the size text must be a number, or Long.valueOf throws.
                mFileSize.put(mFileName, Long.valueOf( sizeStr ));
            }
            else if ( localName.contains("part")) {
                String rsid = atts.getValue("name");
                mPack.addResourceInfo(rsid, null);
            }
        }

        @Override
        public void endElement(String namespaceURI, String localName, String qName) throws SAXException {            
        }
        
        private ResourcePack addResSplitPack(String name) {
            ResourcePack resPack = new ResourcePack(name, null);
            mSplitResPack.put(name, resPack);
            return resPack;
        }
        
    }
    
}
