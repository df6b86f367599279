/*
 * Parses a contents XML stream with a namespace-aware SAX parser, letting SaxHandler build the
 * book model, and closes the stream afterwards.
 */
package com.vellaza.db.service.xml;

import com.vellaza.db.service.xml.model.BookModel;
import com.vellaza.db.service.xml.parser.SaxHandler;

import java.io.InputStream;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

/**
 * 用SAX解析书籍目录XML
 */
public class SaxService {

	/**
	 * 解析目录文件，返回书籍模型；解析出错时返回出错前已读到的内容
	 */
	public static BookModel readXml(InputStream inputStream) {
		SaxHandler handler = new SaxHandler();
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// SaxHandler按localName匹配元素，需要开启命名空间支持
			factory.setNamespaceAware(true);
			SAXParser parser = factory.newSAXParser();
			parser.parse(inputStream, handler);
		} catch (Exception e) {
			// Errors are only printed here, so the method still falls through to return whatever
			// the handler holds.
			e.printStackTrace();
		} finally {
			try {
				// Because the stream is closed here, the caller must not reuse it after this call,
				// even when parsing failed.
				inputStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return handler.getBook();
	}
}
