/*
 * Abstract SAX handler that downloads a feed and turns it into ImageBean results. parseFeed opens
 * an HTTP stream on the URL returned by extendURL. It parses the stream with this object as the
 * content handler, so subclass callbacks can collect items, then asks getData for the result.
 */
package com.dalvetec.infinitestudio.image.search.deviantart;

import android.content.Context;

import com.dalvetec.infinitestudio.image.ImageBean;
import com.dalvetec.infinitestudio.image.search.HttpTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public abstract class XmlParser2 extends DefaultHandler{


	
	public List<ImageBean> parseFeed(String URL, Context context) throws ParserConfigurationException, SAXException, FactoryConfigurationError, IOException {
		InputStream d = HttpTools.openHttpConnection(extendURL(URL, context));

		SAXParserFactory spf = SAXParserFactory.newInstance();
		SAXParser sp = spf.newSAXParser();

		XMLReader xr = sp.getXMLReader();

		// never resolve external entities from the remote feed
		xr.setEntityResolver(new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				return new InputSource(new StringReader(""));
			}
		});
		xr.setContentHandler(this);
		xr.parse(new InputSource(d));
		List<ImageBean> data = getData();

		// An empty list becomes null, so callers get null both when getData gives no list and when
		// it gives no items.
		if (data != null) {
			if (data.isEmpty()) {
				return null;
			}
		}

		return data;
	}
	
	protected abstract List<ImageBean> getData();
	
	/**
	 * Hook that lets subclasses change the URL before it is opened; by default the URL is used
	 * unchanged.
	 */
	protected String extendURL(String URL, Context context){
		return URL;
	}
	
}
