/*
 * Builds a BookModel tree from a SAX stream of book, chapter, section, title, reference, resource
 * and exam elements. startElement creates the model for each recognised element and stores fresh
 * child lists in fields. endElement hands those lists to their owner, adds the owner to its
 * parent's list and clears the fields. Because this state lives in fields, the nesting must be
 * book > chapter > section > title, and one handler serves one parse; getBook is read after
 * parsing ends.
 */
package com.vellaza.db.service.xml.parser;

import com.vellaza.db.service.xml.model.BookModel;
import com.vellaza.db.service.xml.model.ChapterModel;
import com.vellaza.db.service.xml.model.ExamModel;
import com.vellaza.db.service.xml.model.Reference;
import com.vellaza.db.service.xml.model.Resource;
import com.vellaza.db.service.xml.model.SectionModel;
import com.vellaza.db.service.xml.model.Title;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 解析书籍信息XML（book/chapter/section/...）的处理类
 */
public class SaxHandler extends DefaultHandler {

	private static final String TAG = SaxHandler.class.getSimpleName();

	/**
	 * Created at startDocument, so it exists even if the stream has no book element.
	 */
	private BookModel book;

	private ChapterModel chapter;

	private List<ChapterModel> chapters;

	private SectionModel section;

	private List<SectionModel> sections;

	private List<Title> titles;

	private Title title;

	private List<Reference> references;

	private Reference reference;

	private List<Resource> resources;

	private Resource resource;

	private List<ExamModel> exams;

	private ExamModel exam;

	/**
	 * These three lists are non-null only between a title's start and end tags, which is how
	 * endElement tells title-level items from section-level ones.
	 */
	private List<Reference> titleReferences;

	private List<Resource> titleResources;

	private List<ExamModel> titleExams;

	private String preTag;

	public SaxHandler() {
	}

	@Override
	public void startDocument() throws SAXException {
		book = new BookModel();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		// Matching uses localName, which SAX fills in only when the parser is namespace-aware;
		// elements with other names are ignored here.
		if ("book".equals(localName)) {

			// The chapter list is created only when a book starts, so chapter elements must be
			// nested inside book.
			chapters = new ArrayList<ChapterModel>();

			book.setId(attributes.getValue("id"));
			book.setName(attributes.getValue("name"));
			book.setThumbnail(attributes.getValue("thumbnail"));
			book.setUrl(attributes.getValue("url"));

			// Attributes.getValue returns null for an absent attribute; these three book
			// attributes default to an empty string, while every other attribute keeps null.
			book.setNumberFormat(attributes
					.getValue("number-format") == null ? ""
					: attributes.getValue("number-format"));

			book.setEncryptType(attributes
					.getValue("encrypt-type") == null ? ""
					: attributes.getValue("encrypt-type"));

			book.setScreenOrientation(attributes
					.getValue("screen-orientation") == null ? ""
					: attributes.getValue("screen-orientation"));

		} else if ("chapter".equals(localName)) {

			chapter = new ChapterModel();

			// Sections are collected here until this chapter ends; the next chapter start replaces
			// the list.
			sections = new ArrayList<SectionModel>();

			chapter.setId(attributes.getValue("id"));
			chapter.setName(attributes.getValue("name"));
			chapter.setThumbnail(attributes
					.getValue("thumbnail"));
			chapter.setUrl(attributes.getValue("url"));
			chapter.setVersion(attributes.getValue("version"));

		} else if ("section".equals(localName)) {

			section = new SectionModel();
			// A section start resets all four section-level lists, so items are never shared
			// between sections.
			titles = new ArrayList<Title>();
			references = new ArrayList<Reference>();
			resources = new ArrayList<Resource>();
			exams = new ArrayList<ExamModel>();

			section.setId(attributes.getValue("id"));
			section.setName(attributes.getValue("name"));
			section.setThumbnail(attributes.getValue("thumbnail"));
			section.setUrl(attributes.getValue("url"));
			section.setVersion(attributes.getValue("version"));
			section.setWeight(attributes.getValue("weight"));
			section.setValidTime(attributes
					.getValue("validTime"));

		} else if ("title".equals(localName)) {
			title = new Title();
			// The children of a title are collected in lists kept apart from the section's own.
			titleExams = new ArrayList<ExamModel>();
			titleReferences = new ArrayList<Reference>();
			titleResources = new ArrayList<Resource>();

			title.setId(attributes.getValue("id"));
			title.setName(attributes.getValue("name"));
			title.setHref(attributes.getValue("href"));
		} else if ("reference".equals(localName)) {
			reference = new Reference();

			reference.setId(attributes.getValue("id"));
			reference.setName(attributes.getValue("name"));
			reference.setThumbnail(attributes.getValue("thumbnail"));
			reference.setUrl(attributes.getValue("url"));
			reference.setType(attributes.getValue("type"));
			reference.setVersion(attributes.getValue("version"));
			reference.setHref(attributes.getValue("href"));
		} else if ("resource".equals(localName)) {
			resource = new Resource();

			resource.setUrl(attributes.getValue("url"));
			resource.setHref(attributes.getValue("href"));
			resource.setType(attributes.getValue("type"));
			resource.setThumbnail(attributes
					.getValue("thumbnail"));

		} else if ("exam".equals(localName)) {
			exam = new ExamModel();

			exam.setId(attributes.getValue("id"));
			exam.setName(attributes.getValue("name"));
			exam.setIndex(attributes.getValue("index"));
			exam.setHref(attributes.getValue("href"));
			exam.setType(attributes.getValue("type"));
			exam.setCount(attributes.getValue("count"));

		}
		preTag = localName;
	}

	/**
	 * Text between tags is ignored, so all data comes from attributes.
	 */
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		if ("book".equals(localName)) {
			if (book != null) {
				book.setChapters(chapters);

				chapter = null;
				section = null;
				chapters = null;
			}

		} else if ("chapter".equals(localName)) {
			if (chapter != null) {
				// The chapter is added to the list before its sections are attached; the list
				// holds the same object, so this order does not change the result.
				chapters.add(chapter);

				chapter.setSections(sections);

				chapter = null;
				sections = null;
			}

		} else if ("section".equals(localName)) {
			if (section != null) {
				// Requires an open chapter, since the sections list is created only when a chapter
				// starts.
				sections.add(section);

				section.setTitles(titles);
				section.setReferences(references);
				section.setResources(resources);
				section.setExams(exams);

				section = null;
				titles = null;
				references = null;
				resources = null;
				exams = null;
			}

		} else if ("title".equals(localName)) {
			if (title != null) {
				// Requires an open section, since the titles list is created only when a section
				// starts.
				this.titles.add(title);
				
				title.setExamList(titleExams);
				title.setReferenceList(titleReferences);
				title.setResourceList(titleResources);
				
				title = null;
				titleExams = null;
				titleReferences = null;
				titleResources = null;
			}

		} else if ("reference".equals(localName)) {
			if (reference != null) {
				// 标题内的引用归入标题，否则归入章节
				if (titleReferences != null) {
					titleReferences.add(reference);
				} else if (references != null) {
					references.add(reference);
				}
				reference = null;
			}
		} else if ("resource".equals(localName)) {
			if (resource != null) {

				// Resources follow the same routing as references: inside a title they go to the
				// title's list, otherwise to the section's, and outside any section they are
				// dropped.
				if (titleResources != null) {
					titleResources.add(resource);
				} else if (resources != null) {
					resources.add(resource);
				}
				resource = null;

			}
		} else if ("exam".equals(localName)) {
			if (exam != null) {

				// An exam outside any section or title is dropped, because both lists are null
				// there.
				if (titleExams != null) {
					titleExams.add(exam);
				} else if (exams != null) {
					exams.add(exam);
				}
				exam = null;
			}
		}

		preTag = null;
	}

	@Override
	public void endDocument() throws SAXException {
	}

	/**
	 * Returns the book built by the last parse; before any parse it is null.
	 */
	public BookModel getBook() {
		return book;
	}

}
